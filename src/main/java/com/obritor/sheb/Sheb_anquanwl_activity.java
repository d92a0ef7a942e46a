/*
 * Edits the device's efence radius, drawn as a circle around the stored device position on an AMap
 * map. onCreate shows the cached efence value and draws it. The "完成" button posts the typed radius
 * to EFENCE under the key "r". A response with status 1 writes it back to ren.efence, saves the
 * device info through Config and redraws the circle.
 */
package com.obritor.sheb;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.PeidaiRen;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.UiUtils;

public class Sheb_anquanwl_activity extends BaseActivity implements LocationSource {
	@ViewInject(value = R.id.weilan_1)
	EditText weilan_1;
	String r;
	@ViewInject(value = R.id.weilan_2)
	TextView weilan_2;

	@ViewInject(value = R.id.map)
	MapView map;
	PeidaiRen ren;
	OnLocationChangedListener onLocationChangedListener;
	BitmapDescriptor point = BitmapDescriptorFactory.fromResource(R.drawable.ic_location);
	@ViewInject(R.id.rightText)
	TextView rightText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_sheb_anquanwl);
		super.onCreate(savedInstanceState);
		setTitle("安全围栏");
		// The marker descriptor is rebuilt from the decoded ic_location bitmap, and this value is
		// used by addBound.
		point = BitmapDescriptorFactory.fromBitmap(
				BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_location));
		map.onCreate(null);
		// The zoom is set once here. addBound later only recenters the camera.
		map.getMap().moveCamera(CameraUpdateFactory.zoomTo(16));
		rightText.setText("完成");
		ren = Config.getDeviceInfo(this);
		weilan_2.setText(ren.address + ren.detailed_address);
		// efence must be an integer string. Integer.valueOf throws on anything else, and it
		// normalizes a value such as "050" to "50" in the field, while r keeps the raw string.
		weilan_1.setText(Integer.valueOf(ren.efence).toString());
		r = ren.efence;
		// The circle is drawn before the button listener is attached, using the cached efence
		// value.
		xianshi(r);

		setIcon2ClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				weilan();
			}
		});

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

	private void weilan() {
		// Empty text and the exact string "0" are rejected. Values such as "00" still pass this
		// check.
		if (weilan_1.getText().toString().equals("") || weilan_1.getText().toString().equals("0")) {
			UiUtils.shortM("请输入有效半径");
		} else {
			UiUtils.showLoadDialog(this);
			NAction action = Config.getConfNAction();
			action.setUrl(ApiInterface.EFENCE);
			// Request code 1 matches case 1 in nofityUpdate.
			action.setRequestCode(1);
			action.put("r", weilan_1.getText().toString());
			requestAsynPost(action);
		}
	}

	@Override
	public void nofityUpdate(int requestCode, BaseBean bean) {
		switch (requestCode) {
		case 1:
			UiUtils.shortM(bean.msg);
			// Only status 1 updates ren.efence, saves the device info and redraws. Any other
			// status just shows the server message.
			if (bean.status == 1) {
				r = weilan_1.getText().toString();
				ren.efence = r;
				Config.updateDeviceInfo(this, ren);
				xianshi(r);
			}
			break;
		default:
			break;
		}
		super.nofityUpdate(requestCode, bean);
	}

	// 画圆
	public void addBound(LatLng llCircle, float radius) {
		// Clearing the map drops the previous circle and marker before the new ones are added. The
		// fill and stroke share an RGB value; the fill has the lower alpha.
		map.getMap().clear();
		CircleOptions ooCircle = new CircleOptions().fillColor(0x5059A3E0).center(llCircle).strokeWidth(2)
				.strokeColor(0xDD59A3E0).radius(radius);// 设置圆心和半径

		map.getMap().addCircle(ooCircle);

		MarkerOptions ooA = new MarkerOptions().position(llCircle).anchor(0.5f, 0.5f).icon(point).zIndex(9)
				.draggable(false);
		map.getMap().addMarker(ooA);

		map.getMap().moveCamera(CameraUpdateFactory.changeLatLng(llCircle));
	}

	public void xianshi(String r) {
		// The stored lat and lng strings are parsed to doubles. The radius string is parsed as a
		// float in meters, and text that isn't a number throws NumberFormatException.
		LatLng ll = new LatLng(Double.valueOf(ren.lat), Double.valueOf(ren.lng));
		addBound(ll, Float.valueOf(r));
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		this.onLocationChangedListener = listener;
	}

	@Override
	public void deactivate() {
	}

}
