/*
 * Shows one service center on a map. initView reads the center from the intent, prepares the map
 * and calls load(), which requests the center's detail by its id. A reply with status 1 fills the
 * title, address and phone and adds a marker at the center's coordinates, moving the camera there.
 * The MapView's lifecycle calls are forwarded from the activity's own callbacks.
 */
package com.obritor.shop;

import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.obritor.base.ApiInterface;
import com.obritor.bean.ServerCenter;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.Logger;
import com.obritor.support.utils.UiUtils;
import com.obritor.support.utils.Utils;
import com.google.gson.reflect.TypeToken;

/**
 * 服务网点地址详情
 */
@ViewInject(R.layout.ui_service_point_details)
public class ServicePointDetails extends BaseActivity {
    AMap aMap;
    private ServerCenter center;
    @ViewInject(R.id.center_address)
    TextView center_address;
    @ViewInject(R.id.center_phone)
    TextView center_phone;
    @ViewInject(R.id.center_title)
    TextView center_title;
    Marker mMarkerA;
    @ViewInject(R.id.map)
    MapView map;
    /**
     * Decoded once in initView and reused as the marker icon.
     */
    BitmapDescriptor point;

    @Override
    protected void initView() {
        setTitle("地址详情");
        point = BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_location2));
        // This must come before load(), which reads center.id.
        center = (ServerCenter) getIntent().getSerializableExtra("data");
        // MapView needs onCreate before getMap, and a null bundle restores no saved map state.
        map.onCreate(null);
        aMap = map.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // Zoom 16 is set before any marker, and the later changeLatLng keeps this zoom.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        load();
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        // Only status 1 fills the views, but every reply still reaches the base class below.
        if (bean.status == 1) {
            // This local shadows the field, so the field keeps the object passed in the intent.
            ServerCenter center = (ServerCenter) bean.Data();
            this.center_title.setText(center.title);
            this.center_address.setText(center.address);
            this.center_phone.setText(center.mobile);

            // 0.0F is the fallback passed to Utils.valueOf for each coordinate.
            LatLng p1 = new LatLng(Utils.valueOf(center.lat, 0.0F), Utils.valueOf(center.lng, 0.0F));
            Logger.E("  " + p1.latitude + "  " + p1.longitude);
            this.addMarker(p1, center.title);

        }
        super.nofityUpdate(requestCode, bean);
    }

    public void addMarker(LatLng p1, String title) {//添加标记
        // zIndex 9 sets its drawing order against other overlays, and the marker cannot be
        // dragged.
        MarkerOptions ooA = new MarkerOptions().title(title).position(p1).icon(point).zIndex(9).draggable(false);
        mMarkerA = aMap.addMarker(ooA);
        // changeLatLng only recenters the map, so the zoom of 16 stays.
        CameraUpdate u = CameraUpdateFactory.changeLatLng(p1);
        aMap.animateCamera(u);
    }

    void load() {
        UiUtils.showLoadDialog(that);
        requestAsynGet(new NAction()
                .setUrl(ApiInterface.CENTER_DEATIL).setRequestCode(1)
                .setTypeToken(new TypeToken<ServerCenter>() {
                })
                .put("id", center.id));

    }

    @Override
    protected void onResume() {
        // Forwarded so the map follows the activity's lifecycle.
        map.onResume();
        super.onResume();

    }

    @Override
    protected void onPause() {
        map.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        map.onDestroy();
        super.onDestroy();
    }
}
