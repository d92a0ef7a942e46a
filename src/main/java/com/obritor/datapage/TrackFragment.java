/*
 * Shows the wearer's latest stored position on an AMap map, with a circle for the device's fence
 * and a marker whose info window shows the record's time. initView sets up the map and its
 * listeners, registers with DataSync for LOCATION_ and DEVICE_ updates, and asks DataSync for a
 * location. LOCATION_ notifications, valid-login resumes and successful server replies all call
 * loadData, which reads the newest type-6 Instruction row for the logged-in vins_no and passes it
 * to setData2View. setData2View redraws the map and starts reverse geocoding, whose callback fills
 * in the address text. The locate button posts request 129, which is throttled by a static
 * timestamp and relocked for three seconds.
 */
package com.obritor.datapage;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.DataSync;
import com.obritor.base.MyDB;
import com.obritor.bean.Instruction;
import com.obritor.bean.PeidaiRen;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.JsonDeal;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseFragment;
import com.obritor.support.uibase.GuidePage;
import com.obritor.support.utils.AHandler;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.Logger;
import com.obritor.support.utils.UiUtils;
import com.obritor.support.utils.Utils;
import com.db.orm.dao.AbDBDaoImpl;

import java.util.List;

@ViewInject(R.layout.ui_track_frag)
public class TrackFragment extends BaseFragment implements DataSync.NotifyListener, AMap.OnMarkerClickListener, AMap.OnMapClickListener, GeocodeSearch.OnGeocodeSearchListener, AMap.InfoWindowAdapter{
    @ViewInject(R.id.map)
    MapView mapView;
    AMap aMap;
    @ViewInject(R.id.lab1_Lay)
    View lab1_Lay;

    @ViewInject(R.id.location)
    TextView location;
    @ViewInject(R.id.boundInfo)
    TextView boundInfo;
    @ViewInject(click = "getLoca", value = R.id.getLoca)
    TextView getLoca;

    Marker mMarkerA;
    AbDBDaoImpl<Instruction> db;
    List<Instruction> instructs;

    /**
     * Starts as the V2 endpoint; initView picks the real one from the device's version before any
     * request is sent.
     */
    String load_25 = ApiInterface.LOAD_25_V2;
    AHandler.Task task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        Logger.E(point);
        ren = Config.getDefautDeviceInfo(that);
        // A version of exactly 2 selects LOAD_25_V2; any other value selects LOAD_PACKAGE_25.
        load_25 = Utils.valueOf(ren.version) == 2 ? ApiInterface.LOAD_25_V2 : ApiInterface.LOAD_PACKAGE_25;
        point = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_location));
        // A null bundle means no saved map state is restored.
        mapView.onCreate(null);
        GuidePage.showGuide(that,getClass().getName());

        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏缩放按钮
        db = MyDB.createInstruction(that);
        DataSync.registUpdate(this, DataSync.LOCATION_);
        DataSync.registUpdate(this, DataSync.DEVICE_);

        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setInfoWindowAdapter(this);

        lab1_Lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PeidaiRen ren = Config.getDefautDeviceInfo(that);
                // An id of 0 means there is no default device, so the click does nothing.
                if (ren.id != 0) {
                    LatLng ll = new LatLng(Utils.valueOf(ren.lat, 0f), Utils.valueOf(ren.lng, 0f));
                    // If either coordinate is 0, a fixed fallback coordinate is used instead. The
                    // camera then zooms to level 15.
                    if (ll.latitude == 0 || ll.longitude == 0) {
                        ll = new LatLng(39.909392, 116.397455);
                    }
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 15));
                }
            }
        });

        DataSync.getInstance(that).getLoc();
    }

    /**
     * Set in initView and used only to pick the endpoint; the other methods read the default
     * device from Config again.
     */
    PeidaiRen ren;
    /**
     * The order clause carries "limit 1 offset 0", so at most one row is loaded: the newest by
     * add_time. An empty result is still handed to setData2View, which then centres on the
     * device's stored position.
     */
    void loadData() {
        db.startReadableDatabase();
        instructs = db.queryList(null, "type=? AND vins_no=?", new String[]{6 + "", Config.getLoginInfo().getVins_no()}, null, null, "add_time desc limit 1 offset 0", null);
        db.closeDatabase();
        Logger.E("位置信息: " + JsonDeal.object2Json(instructs));
        setData2View();
    }

    /**
     * Each call makes a new GeocodeSearch that searches within 200 of the point in AMap
     * coordinates. The result arrives later in onRegeocodeSearched.
     */
    void reverseGeocode(LatLng latlng) {
        LatLonPoint latLonPoint = new LatLonPoint(latlng.latitude, latlng.longitude);
        GeocodeSearch mSearch = new GeocodeSearch(that);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        mSearch.setOnGeocodeSearchListener(this);
        mSearch.getFromLocationAsyn(query);
    }

    /**
     * Bound to the button through the ViewInject click name. Request code 129 is the one handled
     * by the 129 case in nofityUpdate.
     */
    public void getLoca(View view) {
        if (isQuck(DataSync.hanlderTime)) {
            UiUtils.shortM("操作不要太频繁喔");
            return;
        }
        PeidaiRen ren = Config.getDefautDeviceInfo(that);
        NAction action = new NAction();
        action.setRequestCode(129);
        action.setUrl(load_25);
        action.put("imsi", ren.imsi);
        action.put("vins_no", ren.vins_no);
        requestAsynPost(action);
        getLoca.setText("正在定位..");
        getLoca.setEnabled(false);
        // Cancelling the pending task first leaves only the newest three-second timer to restore
        // the button.
        AHandler.cancel(task);
        AHandler.runTask(task = new AHandler.Task() {
            @Override
            public void update() {
                getLoca.setText("立即定位");
                getLoca.setEnabled(true);
            }
        }, 3000);
    }

    /**
     * Shared by all instances: the time in milliseconds of the last call that isQuck let through.
     */
    private static long time;

    /**
     * Returns true when the call comes within mm ms of the last accepted call. Only accepted calls
     * update the time, so rejected taps do not extend the window. Example with mm = 3000: a call
     * is accepted at t = 10000; a call at 12000 gives 2000 <= 3000 and is rejected; a call at
     * 13500 is accepted and sets time to 13500.
     */
    public static boolean isQuck(long mm) {
        long temp = System.currentTimeMillis();
        if (temp - time <= mm) {
            return true;
        } else {
            time = temp;
            return false;
        }
    }

    /**
     * A null list, meaning nothing has been loaded yet, or a missing device skips drawing.
     * Clearing first keeps circles and markers from piling up on each reload.
     */
    private void setData2View() {
        PeidaiRen ren = Config.getDefautDeviceInfo(that);
        if (instructs == null || ren.id == 0) {
            return;
        }
        aMap.clear();
        LatLng ll = new LatLng(Utils.valueOf(ren.lat, 0f), Utils.valueOf(ren.lng, 0f));
        if (ll.latitude == 0 || ll.longitude == 0) {
            ll = new LatLng(39.909392, 116.397455);
        }
        // The fence circle is centred on the device's stored position, not on the record's
        // position. A missing efence becomes 1, truncated to int.
        addBound(ll, (int) Utils.valueOf(ren.efence, 1f));
        // With no record, the device's stored address is shown until reverse geocoding replaces
        // it.
        if (EmptyDeal.isEmpy(instructs)) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 15));
            boundInfo.setText("距离: 0km");
            location.setText("位置: " + ren.address);
            reverseGeocode(ll);
        }
        for (Instruction instruction : instructs) {
            double[] latlng = instruction.getLatlng();
            LatLng p1 = new LatLng(latlng[0], latlng[1]);
            Logger.E("当前位置:" + p1);
            // The distance is divided by 1000 and shown to one decimal. For example, 2340 gives
            // "2.3 km".
            boundInfo.setText(String.format("距离: %.1f km", Utils.valueOf(instruction.distance, 0f) / 1000));
            addMarker(p1, instruction.add_time);
            reverseGeocode(p1);
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(p1, 15));
        }
    }

    BitmapDescriptor point;

    /**
     * The title holds the record's add_time, which getInfoWindow displays. zIndex 9 draws the
     * marker above the circle at zIndex 1.
     */
    public void addMarker(LatLng p1, String time) {
        MarkerOptions ooA = new MarkerOptions().title(time).position(p1).icon(point).zIndex(9).draggable(false);
        mMarkerA = aMap.addMarker(ooA);
    }


    /**
     * Case 1: non-empty data is inserted into the local table, then loadData reads back the newest
     * row. Case 129: the message is shown whatever the status, but only a success unlocks the
     * button and reloads.
     */
    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                if (bean.status == 1) {
                    if (EmptyDeal.isEmpy(bean.Data())) {
                        return;
                    }
                    db.startWritableDatabase(false);
                    db.insertList((List<Instruction>) bean.Data());
                    loadData();
                }
                break;
            case 129:
                if (bean.status == 1) {
                    getLoca.setText("立即定位");
                    getLoca.setEnabled(true);
                    loadData();
                }
                UiUtils.shortM(bean.msg);
                break;
        }
    }

    /**
     * The radius is in metres. Fill and stroke share one RGB value but differ in alpha (0x50 and
     * 0xdd). The getZoom result is only logged.
     */
    private void addBound(LatLng llCircle, int radius) {
        Logger.E("  " + llCircle.latitude + "   " + llCircle.longitude + "  " + Utils.getZoom(radius));
        CircleOptions ooCircle = new CircleOptions().fillColor(0x5059a3e0) /* 一圈内颜色 */
                .zIndex(1).center(llCircle).strokeColor(0xdd59a3e0) /* 一圈颜色 */
                .strokeWidth(2).radius(radius);
        aMap.addCircle(ooCircle);
    }

    public void onResume() {
        mapView.onResume();
        super.onResume();
        // loadData filters on the login's vins_no, so it runs only when the login is valid.
        if (Config.getLoginInfo().isValid())
            loadData();
        if (isVisible()) {
            // Gives DataSync the same value onHiddenChanged would send when the fragment is shown.
            DataSync.getInstance(that).locStatus(false);
        }
    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DataSync.getInstance(that).locStatus(hidden);
    }

    /**
     * Removes both registrations made in initView, so no notification reaches the destroyed views.
     */
    public void onDestroyView() {
        mapView.onDestroy();
        Logger.E("地图销毁...");
        DataSync.unregistUpdate(this, DataSync.LOCATION_);
        DataSync.unregistUpdate(this, DataSync.DEVICE_);
        super.onDestroyView();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onPause() {
        mapView.onPause();
        DataSync.getInstance(that).heartStatus(true);
        super.onPause();
    }

    /**
     * Only LOCATION_ triggers a reload; DEVICE_ notifications are ignored here.
     */
    @Override
    public void receiveData(int requestCode, Object data) {
        switch (requestCode) {
            case DataSync.LOCATION_:
                loadData();
                break;
        }
    }

    /**
     * The marker whose info window was last opened, so onMapClick can close it.
     */
    Marker mark;

    @Override
    public boolean onMarkerClick(Marker mark) {
        // Returning true stops the default marker-click handling, so only the info window opens.
        // The marker is kept so that a map click can hide its window.
        this.mark = mark;
        mark.showInfoWindow();

        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (mark != null && mark.isInfoWindowShown()) {
            mark.hideInfoWindow();
        }
    }

    /**
     * Left empty: only reverse geocoding is requested.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (result != null && rCode == AMapException.CODE_AMAP_SUCCESS) {
            // Any code other than the search's success code leaves the previous location text in
            // place.
            location.setText("位置: " + result.getRegeocodeAddress().getFormatAddress());
        }
    }

    /**
     * Returns null because getInfoWindow already supplies the whole window view.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Inflates a new view on every call, with no parent, and shows the marker's title.
     */
    @Override
    public View getInfoWindow(Marker mark) {
        View windowView = LayoutInflater.from(that).inflate(R.layout.info_window_, null);
        TextView content = (TextView) windowView.findViewById(R.id.content);
        content.setText(mark.getTitle());

        return windowView;
    }
}
