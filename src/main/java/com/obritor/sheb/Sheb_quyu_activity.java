/*
 * Guides the user through a three-level region choice of province, then city, then district, and
 * returns it to the caller. Each label handler sets type, asks getssq for the children of the
 * parent id, and installs the list's item handler for that level. nofityUpdate fills the matching
 * list from request code 1, 2 or 3. Picking an item stores its id and title and clicks the next
 * label, so the levels chain. Picking a district ends the activity with result code 1007.
 */
package com.obritor.sheb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.Geren_city;
import com.obritor.shengminghuan.R;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.UiUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class Sheb_quyu_activity extends BaseActivity {

	@ViewInject(R.id.titlebarTxt)
	TextView titlebarTxt;
	@ViewInject(click = "shen_tv", value = R.id.shen_tv)
	TextView shen_tv;
	@ViewInject(click = "shi_tv", value = R.id.shi_tv)
	TextView shi_tv;
	@ViewInject(click = "qu_tv", value = R.id.qu_tv)
	TextView qu_tv;
	@ViewInject(R.id.xauze_diqu_list)
	ListView xauze_diqu_list;

	/**
	 * Level being shown: "1" province, "2" city, "3" district; getssq turns it into the request
	 * code.
	 */
	String type = "1";
	List<Geren_city> sf = new ArrayList<Geren_city>();
	List<Geren_city> cs = new ArrayList<Geren_city>();
	List<Geren_city> dq = new ArrayList<Geren_city>();
	
	/**
	 * Ids and titles start as "0"; "0" is also the parent id sent when loading provinces.
	 */
	String sf_id="0";
	String cs_id="0";
	String dq_id="0";
	String sf_te="0";
	String cs_te="0";
	String dq_te="0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_wz_geren_dizhixz);
		super.onCreate(savedInstanceState);
		setTitle("选择所在区域");

		xauze_diqu_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (type.equals("1")) {
					shen_tv.setText(sf.get(position).getTitle());
					shi_tv.setVisibility(View.VISIBLE);
					shi_tv.setText("请选择市级");
				} else if (type.equals("2")) {
					shi_tv.setText(cs.get(position).getTitle());
					qu_tv.setVisibility(View.VISIBLE);
					qu_tv.setText("请选择区域");
				} else if (type.equals("3")) {
					qu_tv.setText(dq.get(position).getTitle());
				}
				xauze_diqu_list.setVisibility(View.GONE);
			}
		});
		// Starts at the province level, as if the province label had been tapped.
		shen_tv.performClick();
	}

	public void shen_tv(View v) {
		type = "1";
		// Going back to the province level hides the city and district labels until a new province
		// is picked.
		shi_tv.setVisibility(View.GONE);
		qu_tv.setVisibility(View.GONE);
		getssq("0");
		xauze_diqu_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				shi_tv.setText("请选择城市");
				shi_tv.setTextColor(getResources().getColor(R.color.text3));
				// A new province clears the city id, so a city left over from the previous
				// province is not sent.
				cs_id="0";
				sf_id=sf.get(position).getId();
				sf_te=sf.get(position).getTitle();
				xauze_diqu_list.setVisibility(View.GONE);
				shi_tv.setVisibility(View.VISIBLE);
				shen_tv.setText("已选省:"+sf_te+"  (点击可以进行修改)");
				shen_tv.setTextColor(getResources().getColor(R.color.sb));
				// Clicking the city label loads the cities of the chosen province straight away.
				shi_tv.performClick();
			}
		});
	}

	public void shi_tv(View v) {
		type = "2";
		qu_tv.setVisibility(View.GONE);
		getssq(sf_id);
		xauze_diqu_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				cs_id=cs.get(position).getId();
				cs_te=cs.get(position).getTitle();
				xauze_diqu_list.setVisibility(View.GONE);
				qu_tv.setVisibility(View.VISIBLE);
				shi_tv.setText("已选市:"+cs_te+"  (点击可以进行修改)");
				shi_tv.setTextColor(getResources().getColor(R.color.sb));
				// Moves on to the district level using the city id just stored.
				qu_tv.performClick();
			}
		});
	}

	public void qu_tv(View v) {
		type = "3";
		getssq(cs_id);
		xauze_diqu_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dq_id=dq.get(position).getId();
				dq_te=dq.get(position).getTitle();
				xauze_diqu_list.setVisibility(View.GONE);
				qu_tv.setText("已选区:"+dq_te+"  (点击可以进行修改)");
				qu_tv.setTextColor(getResources().getColor(R.color.sb));
				Intent data = new Intent();
				// The address is the three titles joined without separators, so province A, city B
				// and district C give "ABC". The ids are sent as separate extras.
				data.putExtra("dizhi", sf_te+cs_te+dq_te);
				data.putExtra("sf_id", sf_id);
				data.putExtra("cs_id", cs_id);
				data.putExtra("dq_id", dq_id);
				setResult(1007, data);
				finish();
			}
		});
	}

	private void getssq(String id) {
		UiUtils.showLoadDialog(this);
		NAction action = Config.getUidNAction();
		action.setUrl(ApiInterface.ADDRESS);
		// The request code follows type, so each reply fills only the list for its level.
		if (type.equals("1")) {
			action.setRequestCode(1);
		} else if (type.equals("2")) {
			action.setRequestCode(2);
		} else if (type.equals("3")) {
			action.setRequestCode(3);
		}
		action.put("id", id);
		// The reply is read as a list of Geren_city, the type nofityUpdate casts bean.Data() to.
		action.setTypeToken(new TypeToken<List<Geren_city>>() {
		});
		requestAsynPost(action);
	}

	@Override
	public void nofityUpdate(int requestCode, BaseBean bean) {
		// Any reply makes the list visible again after a pick has hidden it.
		xauze_diqu_list.setVisibility(View.VISIBLE);
		switch (requestCode) {
		case 1:
			sf = (List<Geren_city>) bean.Data();
			xauze_diqu_list.setAdapter(getAdapter(sf));
			break;
		case 2:
			cs = (List<Geren_city>) bean.Data();
			xauze_diqu_list.setAdapter(getAdapter(cs));
			break;
		case 3:
			dq = (List<Geren_city>) bean.Data();
			xauze_diqu_list.setAdapter(getAdapter(dq));
			break;
		}
		super.nofityUpdate(requestCode, bean);
	}

	public BaseAdapter getAdapter(List mData) {
		return new ViewHolderAdapter<Geren_city>(this, mData,
				R.layout.item_xaunze_dizhi) {

			@Override
			public void fillView(ViewHodler holder, Geren_city mItem,
					int position) {
				// Each row shows only the item's title.
				TextView di1_item_tv = (TextView) holder.getView(R.id.di1_item_tv);
				di1_item_tv.setText(mItem.getTitle());
			}
		};
	}
}
