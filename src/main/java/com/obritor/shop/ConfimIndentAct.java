/*
 * Confirms a shopping-cart order. initView reads cart ids and a type from the launching Intent and
 * posts cart_arr_id to fetch an OrderInfo (request 1), which fills the thumbnails, counts, total
 * and default address. The user can pick another address (request 123) or invoice settings
 * (request 19), and their results overwrite the fields that submit later sends. submit posts the
 * order (request 2). On success, nofityUpdate uses the returned order id to query payment info
 * (request 3), then opens either the order list or the payment screen. The request codes tie each
 * async reply to its step in nofityUpdate.
 */
package com.obritor.shop;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.Geren_wz_diz;
import com.obritor.bean.OrderInfo;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.Logger;
import com.obritor.support.utils.UiUtils;
import com.obritor.support.utils.Utils;
import com.obritor.wz_geren.WZ_geren_dingdan_Activity;
import com.obritor.wz_geren.WZ_geren_dizhigl_Activity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@ViewInject(R.layout.person_shopcar_confim_indent)
public class ConfimIndentAct extends BaseActivity {
	@ViewInject(R.id.iconGroup)
	LinearLayout iconGroup;//商品图片
	@ViewInject(R.id.goodsGroup)
	LinearLayout goodsGroup;
	@ViewInject(R.id.goodsNum)
	TextView goodsNum;//商品数量
	@ViewInject(R.id.goodsSum)
	TextView goodsSum;//商品总数
	@ViewInject(R.id.moneySum)
	TextView moneySum;//商品总价
	@ViewInject(R.id.consigneeName)
	TextView consigneeName;//收货人姓名
	@ViewInject(R.id.consigneePhone)
	TextView consigneePhone;//收货人电话
	@ViewInject(R.id.consigneeAdress)
	TextView consigneeAdress;//收货人地址
	@ViewInject(R.id.addGroup)
	RelativeLayout addGroup;//选择地址

	@ViewInject(R.id.address_lay)
	View address_lay;

	@ViewInject(R.id.address_item)
	View address_item;

	float total;
	@ViewInject(R.id.remark)
	TextView remark;
	@ViewInject(R.id.address)
	LinearLayout address;//选择地址
	@ViewInject(R.id.distributionMethodTv)
	TextView distributionMethodTv;//选择发票
	@ViewInject(click = "submit", value = R.id.submit)
	View submit;

	/**
	 * cart_arr_id loads the order and the goods list, while cart_id is what submit sends; they
	 * come from two separate extras.
	 */
	String cart_arr_id;

	String cart_id;

	OrderInfo info;

	/**
	 * The invoice fields stay "0" and null until InvoiceAct returns. They are handed back to it so
	 * it can show the current choice, and submit sends them as they are.
	 */
	String invoice = "0";// "0":不开发票
	String invoice_type;
	String invoice_rise;
	String invoice_content;
	/**
	 * This stays null until an address loads. Passing null to loadAddress later does not clear it.
	 */
	String address_id;
	/**
	 * Read from the Intent with 0 as default. Only the value 1 makes submit require an address.
	 */
	int type;
	@Override
	protected void initView() {
		setTitle("确认订单");
		cart_arr_id = getIntent().getStringExtra("cart_arr_id");
		cart_id = getIntent().getStringExtra("cart_id");
		type = getIntent().getIntExtra("type", 0);
		loadData();
	}

	/**
	 * Request code 1 routes the OrderInfo reply into case 1 of nofityUpdate.
	 */
	private void loadData() {
		UiUtils.showLoadDialog(that, "正在加载订单信息..");
		NAction action = Config.getHomeNAction();
		action.setRequestCode(1);
		action.setUrl(ApiInterface.CONFIM_ORDER);
		action.put("cart_arr_id", cart_arr_id);
		action.setResultDataType(OrderInfo.class);
		requestAsynPost(action);
	}

	@Override
	public void nofityUpdate(int requestCode, BaseBean bean) {
		switch (requestCode) {
			case 1:
				info = (OrderInfo) bean.Data();
				if (bean.status == 1) {
					// An order whose info.type is "1" hides the address section entirely.
					if ("1".equals(info.type))
						address_lay.setVisibility(View.GONE);
					loadIcon(info);
					loadAddress(info.address_default);
				}
				break;
			case 2:
				if (bean.status == 1) {
					NAction action = Config.getHomeNAction();
					action.setUrl(ApiInterface.USER_PAY_INFO);
					// The assignment keeps the id in order_id so that case 3 can forward it to the
					// payment screen as order_no.
					action.put("order_id", order_id = String.valueOf(bean.data));
					action.setRequestCode(3);
					requestAsynPost(action);
				}
				break;
			case 3:
				// A status of 0 or below does nothing here. Status 2 goes straight to the order
				// list with Status "0" and Postion 0. Any other positive status opens the tabbed
				// payment screen, which offers balance and online payment.
				if(bean.status>0){
					if(bean.status == 2){
						UiUtils.shortM("交易成功");
						Intent intent = new Intent(that, WZ_geren_dingdan_Activity.class);
						intent.putExtra("Status","0");
						intent.putExtra("Postion", 0);
						startActivity(intent);
						finish();
					}else{
						Intent intent = new Intent(this, PersonTopLabActivity.class);
						intent.putExtra("title", "支付方式");
						intent.putExtra("lab1", "余额支付");
						intent.putExtra("fragment1", PersonBalancePaidFragment.class);
						intent.putExtra("lab2", "在线支付");
						intent.putExtra("fragment2", PersonBankPaidFragment.class);
						intent.putExtra("order_no", order_id);
						// This passes the displayed text, including the ¥ prefix added in
						// loadIcon; for example, total "12.5" is sent as "¥12.5".
						intent.putExtra("pay_money", moneySum.getText());
						startActivity(intent);
						finish();
					}
				}

				break;
		}
	}

	String order_id;

	/**
	 * One indent_image view is inflated per cart line and appended to iconGroup. Counts and the
	 * total are filled only when carts_bill is non-null.
	 */
	void loadIcon(OrderInfo info) {
		List<OrderInfo.CartsBill> orderList = info.carts_bill;
		if (orderList != null) {
			for (OrderInfo.CartsBill order : orderList) {
				View view = getLayoutInflater().inflate(R.layout.indent_image, iconGroup, false);
				ImageView img = (ImageView) view.findViewById(R.id.icon1);
				ImageLoader.getInstance().displayImage(order.img_path, img);
				iconGroup.addView(view);
			}
			total = Utils.valueOf(info.total, 0f);
			// For example, number 3 shows "共3件" here and "共3件商品" below.
			goodsNum.setText(String.format("共%s件", info.number));
			goodsSum.setText(String.format("共%s件商品", info.number));
			moneySum.setText(String.format("\u00a5%s", info.total));
		}
	}

	/**
	 * A non-null address shows the address card and hides the add prompt; a null one reverses
	 * both.
	 */
	private void loadAddress(Geren_wz_diz add) {
		if (add != null) {
			address_id = add.id;
			consigneeName.setText(add.username);
			consigneePhone.setText(add.telephone);
			consigneeAdress.setText(add.address);
			addGroup.setVisibility(View.GONE);
			address_item.setVisibility(View.VISIBLE);
		} else {
			address_item.setVisibility(View.GONE);
			addGroup.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Request code 123 with mode "选地址" opens the address manager for picking; the result is read
	 * in onActivityResult.
	 */
	@Click(R.id.address)
	public void editAddress(View v) {

		Intent intent = new Intent(that, WZ_geren_dizhigl_Activity.class);
		intent.putExtra("mode", "选地址");
		startActivityForResult(intent, 123);
	}

	@Click(R.id.distributionMethodTv)
	public void selDistributionMethod(View v) {
		Intent intent = new Intent(that, InvoiceAct.class);
		intent.putExtra("invoice", invoice);
		intent.putExtra("invoice_type", invoice_type);
		Logger.E(invoice_rise);
		intent.putExtra("invoice_rise", invoice_rise);
		intent.putExtra("invoice_content", invoice_content);
		startActivityForResult(intent, 19);
	}

	@Click(R.id.goodsGroup)
	public void showGoodsList(View v) {
		Intent intent = new Intent(this, GoodsListAct.class);
		intent.putExtra("carts_arr_id", cart_arr_id);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An invoice result is taken only on RESULT_OK. An address result is accepted whenever
		// data is non-null, whatever the result code.
		if (requestCode == 19 && resultCode == Activity.RESULT_OK) {
			invoice = data.getStringExtra("invoice");
			invoice_type = data.getStringExtra("invoice_type");
			invoice_rise = data.getStringExtra("invoice_rise");
			invoice_content = data.getStringExtra("invoice_content");
			// "0" maps to the no-invoice label; any other value maps to the invoice label.
			distributionMethodTv.setText(invoice.equals("0") ? "不开发票" : "开发票");
		} else if (requestCode == 123 && data != null) {
			Geren_wz_diz dizi = (Geren_wz_diz) data.getSerializableExtra("dizhi");
			loadAddress(dizi);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void submit(View view) {
		// An address is required only when type is 1. Otherwise submit proceeds and address_id may
		// be sent as null.
		if (type == 1 && address_id == null) {
			UiUtils.shortM("请选择地址");
		} else {
			UiUtils.showLoadDialog(that, "正在创建订单..");
			NAction action = Config.getHomeNAction();
			action.setRequestCode(2);
			action.setUrl(ApiInterface.CONFIM_ORDER_SUBMIT);
			action.put("cart_id", cart_id);
			action.put("address_id", address_id);
			action.put("invoice", invoice);
			action.put("invoice_type", invoice_type);
			action.put("invoice_rise", invoice_rise);
			action.put("invoice_content", invoice_content);
			// The remark is read at submit time, so later edits before tapping submit are
			// included.
			action.put("remark", remark.getText().toString());
			requestAsynPost(action);
		}

	}
}
