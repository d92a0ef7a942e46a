/*
 * Fetches the device's service centre and shows its title, service time, mobile and address
 * fields, with its position marked on an AMap map. onCreate prepares the marker icon and the map,
 * then fuwu posts the request. On status 1, nofityUpdate fills the text views and calls addBound;
 * on status 0 it reveals the no-service panel.
 */
package com.obritor.sheb;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.Sheb_fuwu;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.UiUtils;

public class Sheb_fuwu_activity extends BaseActivity {

	@ViewInject(R.id.map)
	MapView map;
	@ViewInject(R.id.fuwu_1)
	TextView fuwu_1;
	@ViewInject(R.id.fuwu_2)
	TextView fuwu_2;
	@ViewInject(R.id.fuwu_3)
	TextView fuwu_3;
	@ViewInject(R.id.fuwu_4)
	TextView fuwu_4;
	@ViewInject(R.id.sheb_no_fuwu)
	LinearLayout sheb_no_fuwu;
	BitmapDescriptor point;

	// 初始化数据
	Sheb_fuwu fuwu = new Sheb_fuwu();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_sheb_fuwu);
		super.onCreate(savedInstanceState);

		setTitle("服务中心");

		point = BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.ic_location));
		// The MapView needs the activity's lifecycle calls forwarded to it; onResume, onPause and
		// onDestroy do the same.
		map.onCreate(null);
		// Zoom is set once here; addBound only recentres, so the level stays at 16.
		map.getMap().moveCamera(CameraUpdateFactory.zoomTo(16));

		fuwu();

	}

	@Override
	public void onResume() {

		map.onResume();

		super.onResume();
	}

	@Override
	public void onPause() {
		map.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {

		map.onDestroy();
		super.onDestroy();
	}

	/**
	 * 获取服务中心信息
	 */

	private void fuwu() {
		UiUtils.showLoadDialog(this);
		NAction action = Config.getConfNAction();
		action.setUrl(ApiInterface.CENTER);
		action.setRequestCode(1);
		action.setResultDataType(Sheb_fuwu.class);
		requestAsynPost(action);
	}

	public void addBound(LatLng llCircle, float radius) {

		// Clearing first means each call leaves one circle and one marker on the map.
		map.getMap().clear();
		// Colours are ARGB ints: the fill shares the stroke's RGB but has a lower alpha, so it is
		// more see-through.
		CircleOptions ooCircle = new CircleOptions().fillColor(0x5059A3E0)
				.center(llCircle).strokeWidth(2).strokeColor(0xDD59A3E0)
				.radius(radius);
		map.getMap().addCircle(ooCircle);

		MarkerOptions ooA = new MarkerOptions().position(llCircle)
				.anchor(0.5f, 0.5f).icon(point).zIndex(9).draggable(false);
		map.getMap().addMarker(ooA);

		map.getMap().moveCamera(CameraUpdateFactory.changeLatLng(llCircle));
	}

	@Override
	public void nofityUpdate(int requestCode, BaseBean bean) {
		switch (requestCode) {
		case 1:
			fuwu = (Sheb_fuwu) bean.Data();
			UiUtils.shortM(bean.msg);
			if (bean.status == 1) {
				fuwu_1.setText(fuwu.getCenter_info().getTitle());
				fuwu_2.setText(fuwu.getCenter_info().getServer_time());
				fuwu_3.setText(fuwu.getCenter_info().getMobile());
				fuwu_4.setText(fuwu.getCenter_info().getAddress());

				// Lat and lng come back as boxed numbers and are unwrapped to build the LatLng.
				LatLng ll = new LatLng(fuwu.getCenter_info().getLat()
						.doubleValue(), fuwu.getCenter_info().getLng()
						.doubleValue());
				// With radius 0 the circle has no area, so in practice only the marker shows.
				addBound(ll, 0);
			} else if (bean.status == 0) {
				sheb_no_fuwu.setVisibility(View.VISIBLE);
			}

			break;
		default:
			break;
		}
		super.nofityUpdate(requestCode, bean);
	}
}
