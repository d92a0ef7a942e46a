/*
 * Menu fragment whose four rows each open one device screen. The second row picks the settings
 * screen from the version of the current device, which it reads from Config when clicked.
 */
package com.obritor.sheb;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.obritor.base.Config;
import com.obritor.bean.PeidaiRen;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.uibase.BaseFragment;

public class ShebFragment extends BaseFragment implements View.OnClickListener{
	@ViewInject(value=R.id.lin_1,click="onClick")
	LinearLayout lin_1;
	@ViewInject(value=R.id.lin_2,click="onClick")
	LinearLayout lin_2;
	@ViewInject(value=R.id.lin_3,click="onClick")
	LinearLayout lin_3;
	@ViewInject(value=R.id.lin_4,click="onClick")
	LinearLayout lin_4;
	PeidaiRen ren;
	@Override
	public void initView() {
		// ren is loaded here, but the lin_2 branch reads it again before using it.
		ren= Config.getDeviceInfo(getActivity());
	}

	@Override
	public int getViewId() {
		return R.layout.ui_sheb;
	}
	@Override
	public void onClick(View v) {
		// Each row id opens exactly one activity. Any other id falls through to default and does
		// nothing.
		switch (v.getId()) {
		case R.id.lin_1:
		Intent intent =new Intent(getActivity(), Sheb_peidairxx_activity.class);
		startActivity(intent);
			break;
		case R.id.lin_2:
			// Version "1" and "2" open different settings screens; any other value makes lin_2 do
			// nothing. The default device may have been switched since initView.
			ren= Config.getDeviceInfo(getActivity());
			if(ren.version.equals("1")){
			Intent intent2 =new Intent(getActivity(), Sheb_shezhi_activity.class);
			startActivity(intent2);
			}else if(ren.version.equals("2")){
				Intent intent2 =new Intent(getActivity(), Sheb_shezhi2_activity.class);
				startActivity(intent2);
			}
			break;
		case R.id.lin_3:
			Intent intent3 =new Intent(getActivity(), Sheb_guanlianyh_activity.class);
			startActivity(intent3);
			break;
		case R.id.lin_4:
			Intent intent4 =new Intent(getActivity(), Sheb_fuwu_activity.class);
			startActivity(intent4);
			break;
		default:
			break;
		}
	}
	
}
