/*
 * Shows and edits the stored profile of the device wearer, then submits it to the server. onCreate
 * loads a PeidaiRen from Config.getDeviceInfo, copies its region ids and height and weight into
 * fields, and fills the form. Pop-up dialogs and two child screens change the form: relation, sex,
 * birthday, height, weight, region and avatar. The shared fields newval, newvaltz, relation_id,
 * sf_id, cs_id, dq_id and file hold the picked values until weilan sends them (request code 2) or
 * toux uploads the avatar (request code 3). nofityUpdate writes successful results back through
 * Config.updateDeviceInfo.
 */
package com.obritor.sheb;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.PeidaiRen;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.uibase.PhotoSelActivity;
import com.obritor.support.utils.DateUtil;
import com.obritor.support.utils.ImageLoadOptions;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.widget.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 配带人信息界面
 */
public class Sheb_peidairxx_activity extends BaseActivity implements
View.OnClickListener, NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener, NumberPicker.Formatter {
	@ViewInject(click = "onClick", value = R.id.peidairxx_lin_tx)
	LinearLayout peidairxx_lin_tx;// 头像
	@ViewInject(click = "onClick", value = R.id.peidairxx_lin_gx)
	LinearLayout peidairxx_lin_gx;// 关系
	@ViewInject(R.id.peidairxx_ed_xm)
	EditText peidairxx_ed_xm;// 姓名
	@ViewInject(R.id.peidairxx_ed_nc)
	EditText peidairxx_ed_nc;// 昵称
	@ViewInject(click = "onClick", value = R.id.peidairxx_lin_xb)
	LinearLayout peidairxx_lin_xb;// 性别
	@ViewInject(click = "onClick", value = R.id.peidairxx_lin_sr)
	LinearLayout peidairxx_lin_sr;// 生日
	@ViewInject(click = "onClick", value = R.id.peidairxx_lin_sg)
	LinearLayout peidairxx_lin_sg;// 身高
	@ViewInject(click = "onClick", value = R.id.peidairxx_lin_tz)
	LinearLayout peidairxx_lin_tz;// 体重
	@ViewInject(R.id.peidairxx_ed_dh)
	EditText peidairxx_ed_dh;// 电话
	@ViewInject(click = "onClick", value = R.id.peidairxx_lin_qy)
	LinearLayout peidairxx_lin_qy;// 区域
	@ViewInject(R.id.peidairxx_ed_dz)
	EditText peidairxx_ed_dz;// 地址
	@ViewInject(R.id.peidairxx_ed_sf)
	EditText peidairxx_ed_sf;// 身份证号
	@ViewInject(R.id.peidairxx_ed_yb)
	EditText peidairxx_ed_yb;// 医保卡
	@ViewInject(click = "onClick", value = R.id.peidairxx_lin_jk)
	LinearLayout peidairxx_lin_jk;// 问健康
	@ViewInject(R.id.peidairxx_tex_gx)
	TextView peidairxx_tex_gx;// 关系
	@ViewInject(R.id.peidairxx_tex_xb)
	TextView peidairxx_tex_xb;// 性别
	@ViewInject(R.id.peidairxx_tex_sr)
	TextView peidairxx_tex_sr;// 生日
	@ViewInject(R.id.peidairxx_tex_sg)
	TextView peidairxx_tex_sg;// 身高
	@ViewInject(R.id.peidairxx_ed_tz)
	TextView peidairxx_ed_tz;// 体重
	@ViewInject(R.id.peidairxx_tex_qy)
	TextView peidairxx_tex_qy;// 区域
	@ViewInject(R.id.peidairxx_img_tx)
	CircularImage peidairxx_img_tx;// 修改头像
	@ViewInject(value = R.id.rightText)
	TextView rightText;
	/**
	 * relation_id holds the numeric relation sent as "rid". It is seeded from the stored profile
	 * and changed only when the relation text matches one of the four dialog labels.
	 */
	String shij,relation_id;
	/**
	 * Height in cm and weight in kg as plain numbers. onCreate overwrites both in each branch, and
	 * 0 means nothing is stored yet.
	 */
	int newval = 175, newvaltz = 130;
	String sg_tz = "";
	/**
	 * Avatar file chosen in PhotoSelActivity. It is kept so the upload response can decode and
	 * show the same file.
	 */
	File file;
	/**
	 * Working copy of the wearer profile. It is refilled from Config in onCreate and saved back
	 * only after a successful server reply.
	 */
	PeidaiRen ren = new PeidaiRen();
	/**
	 * Province, city and area ids of the chosen region. They start from the stored profile and are
	 * replaced by the region screen's result.
	 */
	String sf_id;
	String cs_id;
	String dq_id;

	@Override
	protected void onCreate(Bundle arg0) {
		// The layout is set before super.onCreate, and the injected view fields are used right
		// after it returns.
		setContentView(R.layout.ui_sheb_peidairxx);
		super.onCreate(arg0);
		// Clicks on these fields only show a notice; the layout keeps their text from being edited.
		peidairxx_ed_xm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			
				UiUtils.shortM("该项无法手动设置");
			}
		});
		peidairxx_ed_sf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				UiUtils.shortM("该项无法手动设置");
			}
		});
		setTitle("佩戴人信息");
		rightText.setText("完成");
		// The title bar's second icon submits the form through weilan.
		setIcon2ClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				 weilan();
			}
		});

		ren = Config.getDeviceInfo(that);
		sf_id = ren.province;
		cs_id = ren.city;
		dq_id = ren.area;
		// An empty stored height or weight becomes 0. For example, "" gives newval 0, and the
		// height dialog then opens at 170.
		if (ren.height.equals("")) {
			newval = 0;
		} else {
			newval = Integer.valueOf(ren.height);
		}
		if (ren.weight.equals("")) {
			newvaltz = 0;
		} else {
			newvaltz = Integer.valueOf(ren.weight);
		}

		updateView();
	}

	void updateView() {
		initViewFiller();
		// relation_id is copied before filling so that a submit without touching the relation
		// dialog still sends the stored id.
		relation_id=ren.relation_id;
		mFiller.fillView(ren);
		ImageLoader.getInstance().displayImage(ren.img_path, peidairxx_img_tx,
				ImageLoadOptions.getNoCacheOption());
	}
	/**
	 * 提交佩戴人资料：编号id，用户名username，昵称nickname，关系rid，性别sex，生日birthday，身高height，体重weight
	 * 手机phone，所在省province_id，所在市city_id，所在区area_id，详细地址address_str，身份证号码card_no，保险卡insurance_no
	 */
	private void weilan() {
		UiUtils.showLoadDialog(this);
		NAction action = Config.getConfNAction();
		action.setUrl(ApiInterface.UPDATE);
		action.setRequestCode(2);
		action.put("id", ren.id);
		action.put("username", peidairxx_ed_xm.getText().toString());
		action.put("nickname", peidairxx_ed_nc.getText().toString());
		// The relation label shown on screen is mapped to its id: 本人→1, 子女→2, 配偶→3, 其他→4. Any
		// other text keeps the previous relation_id.
		if (peidairxx_tex_gx.getText().toString().equals("本人")) {
			relation_id = "1";
		} else if (peidairxx_tex_gx.getText().toString().equals("子女")) {
			relation_id = "2";
		} else if (peidairxx_tex_gx.getText().toString().equals("配偶")) {
			relation_id = "3";
		} else if (peidairxx_tex_gx.getText().toString().equals("其他")) {
			relation_id = "4";
		}
		action.put("rid",relation_id );
		// "sex" is sent only when the text is exactly 男 (1) or 女 (0). Any other text leaves the
		// key out of the request.
		if (peidairxx_tex_xb.getText().toString().equals("男")) {
			action.put("sex", "1");
		} else if (peidairxx_tex_xb.getText().toString().equals("女")) {
			action.put("sex", "0");
		}
		action.put("birthday", peidairxx_tex_sr.getText().toString());
		// These are the numeric fields, not the "cm"/"kg" text. If the stored height was empty and
		// the dialog was never confirmed, 0 is sent.
		action.put("height", newval);
		action.put("weight", newvaltz);
		action.put("phone", peidairxx_ed_dh.getText().toString());
		// The region ids come from the stored profile or from the last region result, not from the
		// region text on screen.
		action.put("province_id", sf_id);
		action.put("city_id", cs_id);
		action.put("area_id", dq_id);
		action.put("address_str", peidairxx_ed_dz.getText().toString());
		action.put("card_no", peidairxx_ed_sf.getText().toString());
		action.put("insurance_no", peidairxx_ed_yb.getText().toString());
		// The reply arrives in nofityUpdate or loadFaild with request code 2.
		requestAsynPost(action);
	}

	/**
	 * 上传头像
	 * 
	 * @param file
	 */
	private void toux(File file) {
		UiUtils.showLoad(this, "正在上传···");
		NAction action = Config.getConfNAction();
		action.setUrl(ApiInterface.UPDATE_HEAD);
		action.setRequestCode(3);
		// The image file itself is posted under "img", and the reply comes back with request code
		// 3.
		action.put("img", file);
		requestAsynPost(action);
	}

	@Override
	public void nofityUpdate(final int requestCode, final BaseBean bean) {
		// Request codes 1 and 2 share the profile-saved branch, and 3 is the avatar upload.
		// super.nofityUpdate runs after every case.
		switch (requestCode) {
		case 1: 
		case 2:
			UiUtils.shortM(bean.msg);
			if (bean.status == 1) {
				ren.username = peidairxx_ed_xm.getText().toString();
				ren.nickname = peidairxx_ed_nc.getText().toString();
				ren.relation_id=relation_id;
				ren.relation = peidairxx_tex_gx.getText().toString();
				// The display text (男/女) is stored, not the "1"/"0" code that was sent.
				ren.sex = peidairxx_tex_xb.getText().toString();
				ren.birthday = peidairxx_tex_sr.getText().toString();
				// Height and weight are stored as decimal strings, so onCreate can parse them
				// again next time. For example, newval 170 is stored as "170".
				ren.height = "" + newval;
				ren.weight = "" + newvaltz;
				ren.phone = peidairxx_ed_dh.getText().toString();
				ren.province = sf_id;
				ren.city = cs_id;
				ren.area = dq_id;
				// The region text shown on screen is stored as address, and the street field is
				// stored as detailed_address.
				ren.address=peidairxx_tex_qy.getText().toString();
				ren.detailed_address = peidairxx_ed_dz.getText().toString();
				ren.card_no = peidairxx_ed_sf.getText().toString();
				ren.insurance_no = peidairxx_ed_yb.getText().toString();
				Config.updateDeviceInfo(this, ren);
				// The screen closes only on status 1. On any other status the form stays open with
				// the message shown.
				finish();
			}
			break;
		case 3:
			UiUtils.shortM(bean.msg);
			UiUtils.cancelLoad(this);
			if (bean.status == 1) {
				// The local file is shown at once instead of reloading from the server. bean.data
				// becomes the new img_path for later loads.
				peidairxx_img_tx.setImageBitmap(BitmapFactory
						.decodeFile(file.getAbsolutePath()));
				ren.img_path = bean.data + "";
				Log.i("Tag", "" + bean.data);
				Config.updateDeviceInfo(this, ren);
			}
			;
			break;
		default:
			break;
		}
		super.nofityUpdate(requestCode, bean);
	}

	@Override
	public void loadFaild(int requestCode, BaseBean bean) {
		// Only the avatar upload's progress dialog is closed here, matching the showLoad call in
		// toux.
		if (requestCode == 3)
			UiUtils.cancelLoad(this);
		super.loadFaild(requestCode, bean);
	}



	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.peidairxx_lin_tx:// 头像
			Intent intent=new Intent(this,PhotoSelActivity.class);
			// The requested 100×100 size is passed to the photo picker, which returns a file path
			// under "result" for request code 11.
			intent.putExtra("W", 100);
			intent.putExtra("H", 100);
			startActivityForResult(intent, 11);
			break;
		case R.id.peidairxx_lin_gx:// 关系
			// Each dialog turns off background dimming and centres its window before it is shown.
			final AlertDialog dlg2 = new AlertDialog.Builder(this).create();
			Window window = dlg2.getWindow();

			WindowManager.LayoutParams lp = window.getAttributes();
			lp.dimAmount = 0f;
			window.setGravity(Gravity.CENTER);

			window.setAttributes(lp);

			dlg2.show();
			dlg2.setCanceledOnTouchOutside(true); // Sets whether this dialog
													// is canceled when touched
													// outside the window's
													// bounds.
			dlg2.setCancelable(true);

			// The custom layout is set after show() because AlertDialog installs its own content
			// during show(). Setting it earlier would be replaced.
			window.setContentView(R.layout.dialog_guanxi);
			TextView benren = (TextView) window.findViewById(R.id.benren);
			TextView zinv = (TextView) window.findViewById(R.id.zinv);
			TextView peiou = (TextView) window.findViewById(R.id.peiou);
			TextView qita = (TextView) window.findViewById(R.id.qita);
			// Each option closes the dialog and only changes the label. The id is worked out from
			// this text when weilan runs.
			benren.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dlg2.dismiss();
					peidairxx_tex_gx.setText("本人");
				}
			});
			zinv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dlg2.dismiss();
					peidairxx_tex_gx.setText("子女");
				}
			});
			peiou.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dlg2.dismiss();
					peidairxx_tex_gx.setText("配偶");
				}
			});
			qita.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dlg2.dismiss();
					peidairxx_tex_gx.setText("其他");
				}
			});
			break;
		case R.id.peidairxx_lin_xb:// 性别
			final AlertDialog dlgx = new AlertDialog.Builder(this).create();
			Window windowx = dlgx.getWindow();

			WindowManager.LayoutParams lpx = windowx.getAttributes();
			lpx.dimAmount = 0f;
			windowx.setGravity(Gravity.CENTER);

			windowx.setAttributes(lpx);

			dlgx.show();
			dlgx.setCanceledOnTouchOutside(true); // Sets whether this dialog
													// is canceled when touched
													// outside the window's
													// bounds.
			dlgx.setCancelable(true);

			windowx.setContentView(R.layout.dialog_xingbie);
			TextView nan = (TextView) windowx.findViewById(R.id.nan);
			TextView nv = (TextView) windowx.findViewById(R.id.nv);

			// Only the label changes here. weilan later turns 男 into "1" and 女 into "0".
			nan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dlgx.dismiss();
					peidairxx_tex_xb.setText("男");
				}
			});
			nv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dlgx.dismiss();
					peidairxx_tex_xb.setText("女");
				}
			});
			break;
		case R.id.peidairxx_lin_sr:// 生日
			final AlertDialog dlgr = new AlertDialog.Builder(this).create();
			Window windowr = dlgr.getWindow();

			WindowManager.LayoutParams lpr = windowr.getAttributes();
			lpr.dimAmount = 0f;
			windowr.setGravity(Gravity.CENTER);

			windowr.setAttributes(lpr);

			dlgr.show();
			dlgr.setCanceledOnTouchOutside(true); // Sets whether this dialog
													// is canceled when touched
													// outside the window's
													// bounds.
			windowr.setContentView(R.layout.dialog_time);
			TextView quxiaor = (TextView) windowr.findViewById(R.id.quxiaor);
			TextView querenr = (TextView) windowr.findViewById(R.id.querenr);

			final DatePicker shengri = (DatePicker) windowr
					.findViewById(R.id.shengri);
			// The earliest date the picker allows is 1850-01-01.
			shengri.setMinDate(DateUtil.getDateByFormat("1850-01-01", "yyyy-MM-dd").getTime());
			quxiaor.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dlgr.dismiss();
				}
			});
			querenr.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					int y = shengri.getYear();
					// DatePicker months start at 0, so 1 is added to get the calendar month.
					int m = shengri.getMonth() + 1;
					int d = shengri.getDayOfMonth();
					// The month and the day are each padded to two digits. For example, year 1990,
					// month index 2 and day 5 give "1990-03-05", the text weilan sends as the
					// birthday.
					if (m < 10 && d < 10) {
						peidairxx_tex_sr.setText(y + "-" + "0" + m + "-" + "0"
								+ d);
						shij = "" + y + "-" + "0" + m + "-" + "0" + d;
					} else if (m < 10) {
						peidairxx_tex_sr.setText(y + "-" + "0" + m + "-" + d);
						shij = "" + y + "-" + "0" + m + "-" + d;
					} else if (d < 10) {
						peidairxx_tex_sr.setText(y + "-" + m + "-" + "0" + d);
						shij = "" + y + "-" + m + "-" + "0" + d;
					} else {
						peidairxx_tex_sr.setText(y + "-" + m + "-" + d);
						shij = "" + y + "-" + m + "-" + d;
					}
					dlgr.dismiss();
				}
			});
			break;
		case R.id.peidairxx_lin_sg:// 身高
			// sg_tz records which quantity the shared picker dialog is editing.
			sg_tz = "身高";

			final AlertDialog dlgs = new AlertDialog.Builder(this).create();
			Window windows = dlgs.getWindow();

			WindowManager.LayoutParams lps = windows.getAttributes();
			lps.dimAmount = 0f;
			windows.setGravity(Gravity.CENTER);
			windows.setAttributes(lps);

			dlgs.show();
			dlgs.setCanceledOnTouchOutside(true); // Sets whether this dialog is
													// canceled when touched
													// outside the window's
													// bounds.
			dlgs.setCancelable(true);
			windows.setContentView(R.layout.dialog_shengao);
			TextView quxiao = (TextView) windows.findViewById(R.id.quxiao);
			TextView queren = (TextView) windows.findViewById(R.id.queren);
			final NumberPicker shuzhi = (NumberPicker) windows
					.findViewById(R.id.shuzhi);
			shuzhi.setFormatter(this);
			shuzhi.setOnValueChangedListener(this);
			shuzhi.setOnScrollListener(this);
			// The height range is 50–250 cm. When no height is stored (newval 0), the picker
			// starts at 170.
			shuzhi.setMaxValue(250);
			shuzhi.setMinValue(50);
			if (newval == 0) {
				shuzhi.setValue(170);
			} else {
				shuzhi.setValue(newval);
			}
			quxiao.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dlgs.dismiss();
				}
			});
			queren.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dlgs.dismiss();
					// newval takes the value the picker shows, the 170 or the clamped stored value
					// included, only on confirm; cancel keeps the old one.
					newval = shuzhi.getValue();
					peidairxx_tex_sg.setText(newval + "cm");
				}
			});
			break;
		case R.id.peidairxx_lin_tz:// 体重
			sg_tz = "体重";
			final AlertDialog dlgstz = new AlertDialog.Builder(this).create();
			Window windowstz = dlgstz.getWindow();

			WindowManager.LayoutParams lpstz = windowstz.getAttributes();
			lpstz.dimAmount = 0f;
			windowstz.setGravity(Gravity.CENTER);
			windowstz.setAttributes(lpstz);

			dlgstz.show();
			dlgstz.setCanceledOnTouchOutside(true); // Sets whether this dialog
													// is canceled when touched
													// outside the window's
													// bounds.
			dlgstz.setCancelable(true);
			// Weight reuses the height dialog layout, with the unit label changed to kg.
			windowstz.setContentView(R.layout.dialog_shengao);
			TextView wz = (TextView) windowstz.findViewById(R.id.wz);
			wz.setText("kg");
			TextView quxiaotz = (TextView) windowstz.findViewById(R.id.quxiao);
			TextView querentz = (TextView) windowstz.findViewById(R.id.queren);
			final NumberPicker shuzhitz = (NumberPicker) windowstz
					.findViewById(R.id.shuzhi);
			shuzhitz.setFormatter(this);
			shuzhitz.setOnValueChangedListener(this);
			shuzhitz.setOnScrollListener(this);
			// The weight range is 30–200 kg. When no weight is stored (newvaltz 0), the picker
			// starts at 60.
			shuzhitz.setMaxValue(200);
			shuzhitz.setMinValue(30);
			if (newvaltz == 0) {
				shuzhitz.setValue(60);
			} else {
				shuzhitz.setValue(newvaltz);
			}
			quxiaotz.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dlgstz.dismiss();
				}
			});
			querentz.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dlgstz.dismiss();
					// As with height, newvaltz takes the picker's value only on confirm.
					newvaltz = shuzhitz.getValue();
					peidairxx_ed_tz.setText(newvaltz + "kg");
				}
			});
			break;
		case R.id.peidairxx_lin_qy: {// 区域
			Intent intent2 = new Intent(this, Sheb_quyu_activity.class);
			// The region screen answers with result code 1007, handled in onActivityResult.
			startActivityForResult(intent2, 1000);
			break;
		}
		case R.id.peidairxx_lin_jk:{// 问健康
			// The health screen is opened with startActivity, so nothing comes back to this form.
			Intent intent3 = new Intent(this, Sheb_jiankangda_activity.class);
			startActivity(intent3);
		}
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The avatar file must be set before toux runs, because the upload reply reads file to
		// show the image.
		if (requestCode == 11 && resultCode == RESULT_OK) {
			file = new File(data.getStringExtra("result"));
			Log.i("Tag", "" + file);
			toux(file);
		}
		// Only result code 1007 carries the region. It brings the display text "dizhi" and the
		// three ids that weilan sends.
		if (requestCode == 1000 && resultCode == 1007) {
			peidairxx_tex_qy.setText(data.getStringExtra("dizhi"));
			sf_id =data.getStringExtra("sf_id");
			cs_id = data.getStringExtra("cs_id");
			dq_id = data.getStringExtra("dq_id");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * A value below 10 gets a leading zero, so 5 becomes "05". The pickers here start at 30 or 50,
	 * so their values are never padded.
	 */
	@Override
	public String format(int value) {
		String tmpStr = String.valueOf(value);
		if (value < 10) {
			tmpStr = "0" + tmpStr;
		}
		return tmpStr;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Scrolling changes nothing yet: the height and weight dialogs read the picker's value
		// when they are confirmed.
	}

	@Override
	public void onScrollStateChange(NumberPicker view, int scrollState) {
		// Each scroll state is ignored. Values are read from the picker only when a dialog is
		// confirmed.
		switch (scrollState) {
		case NumberPicker.OnScrollListener.SCROLL_STATE_FLING:
			break;
		case NumberPicker.OnScrollListener.SCROLL_STATE_IDLE:
			break;
		case NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		}
	};

}
