/*
 * Shows one device notification passed in the Intent as "item". It cancels the system notification
 * with the message's id and saves the message as read. If there is no message, the screen closes.
 * If the message's view value is 1 or less, or its type is "2", the first MessageDetails row for
 * it fills the single-detail panel. Otherwise detail rows with view below 4 become chat bubbles in
 * view order, and rows with view 4 are shown newest first as a timeline block.
 */
package com.obritor.message;

import android.app.NotificationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obritor.base.Config;
import com.obritor.base.MyDB;
import com.obritor.bean.DeviceMessage;
import com.obritor.bean.MessageDetails;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.ImageLoadOptions;
import com.obritor.support.utils.Logger;
import com.obritor.support.utils.UiUtils;
import com.obritor.support.utils.Utils;
import com.db.orm.dao.AbDBDaoImpl;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 消息详情界面，具体显示每一条消息的详细情况
 */
@ViewInject(R.layout.ui_message_details)
public class MessageDetailsAct extends BaseActivity {

	@ViewInject(R.id.mRoot)
	ViewGroup mRoot;
	@ViewInject(R.id.details_lay)
	ViewGroup details_lay;
	@ViewInject(R.id.mess_lay)
	ViewGroup mess_lay;
	@ViewInject(R.id.details_title)
	TextView details_title;
	@ViewInject(R.id.details_time)
	TextView details_time;
	@ViewInject(R.id.details_content)
	TextView details_content;

	DeviceMessage mess;

	AbDBDaoImpl<MessageDetails> db;

	int color1;
	int color2;

	NotificationManager manager;

	@Override
	public void initView() {

		setTitle("消息详情");
		int co1 = getResources().getColor(R.color.text2);
		int co2 = getResources().getColor(R.color.green);
		int co3 = getResources().getColor(R.color.yellow);
		int co4 = getResources().getColor(R.color.red_);
		// Indexed by mess.getType() in getChat2: 0–2 are grey, 3 green, 4 yellow and 5 red, so
		// getType() must fall in 0–5.
		typeColors = new int[] { co1, co1, co1, co2, co3, co4 };

		mess = (DeviceMessage) getIntent().getSerializableExtra("item");
		// color1 marks the newest timeline entry in getChat3; color2 is used for the older ones.
		color1 = getColors(R.color.green);
		color2 = getColors(R.color.text3);

		db = MyDB.createMessageDetails(that);
		// This readable connection is closed on each branch below after its queries.
		db.startReadableDatabase();

		if (mess != null) {
			manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// The system notification id is the message id, so this removes the matching
			// status-bar entry.
			manager.cancel(mess.id);

			// A separate local DAO for DeviceMessage shadows the MessageDetails field db while the
			// read flag is saved.
			AbDBDaoImpl<DeviceMessage> db = MyDB.createDeviceMessage(this);
			db.startWritableDatabase(false);
			mess.read_status = "0";
			db.update(mess);
			db.closeDatabase();
		}

		// Without a message there is nothing to show, so the screen closes. A view value of 1 or
		// less, or type "2", shows a single message; a view value that cannot be read counts as 0.
		if (mess == null) {
			db.closeDatabase();
			finish();
		} else if (Utils.valueOf(mess.view, 0f) <= 1 || "2".equals(mess.type)) {// 单条消息界面
			// Only the first matching row is shown. If there is none, details_lay keeps the
			// visibility the layout gave it.
			List<MessageDetails> data = db.queryList("notice_id=" + mess.id, null);
			db.closeDatabase();
			if (!EmptyDeal.isEmpy(data)) {
				MessageDetails detail = data.get(0);
				details_title.setText(EmptyDeal.isEmpty(detail.detail_title) ? mess.title : detail.detail_title);

				details_time.setText(detail.add_time);
				details_content.setText(detail.content);
				details_lay.setVisibility(View.VISIBLE);
				mRoot.setBackgroundColor(getColors(R.color.white));
			}
		} else { // 会话界面
			// The query returns every view below 4, but the loop below draws only "2" (device
			// side) and "3" (other side); other values are skipped.
			List<MessageDetails> list1 = db.queryList(null, "notice_id=" + mess.id + " AND view<4", null, null, null, "view asc", null);
			// Sorting by detail_id descending puts the newest entry at index 0, which getChat3
			// highlights.
			List<MessageDetails> list2 = db.queryList(null, "notice_id=" + mess.id + " AND view=4", null, null, null, "detail_id desc", null);
			db.closeDatabase();

			Logger.E(mess.id + "  " + list1 + "   " + list2);
			for (MessageDetails mDetail : list1) {
				if ("2".equals(mDetail.view)) {// 自己(设备)
					mess_lay.addView(getChat1(mDetail));
				} else if (("3".equals(mDetail.view))) {
					mess_lay.addView(getChat2(mDetail));
				}
			}
			if (!EmptyDeal.isEmpy(list2)) {
				mess_lay.addView(getChat3(list2));
			}
		}
	}

	int[] typeColors;

	/**
	 * 自己
	 * 
	 * @param mDetail
	 */
	private View getChat1(MessageDetails mDetail) {
		View view = getLayoutInflater().inflate(R.layout.item_chat_1, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView time = (TextView) view.findViewById(R.id.time);
		TextView content = (TextView) view.findViewById(R.id.content);
		ImageView head = (ImageView) view.findViewById(R.id.head);

		// An empty detail title falls back to the message's own title.
		title.setText(EmptyDeal.isEmpty(mDetail.detail_title) ? mess.title : mDetail.detail_title);
		time.setText("时间: " + mDetail.add_time);
		content.setText("内容: " + mDetail.content);

		// The avatar is the default device's image, loaded with the no-cache option.
		ImageLoader.getInstance().displayImage(Config.getDefautDeviceInfo(that).img_path, head, ImageLoadOptions.getNoCacheOption());
		return view;
	}

	/**
	 * 别人
	 * 
	 * @param mDetail
	 */
	private View getChat2(MessageDetails mDetail) {
		View view = getLayoutInflater().inflate(R.layout.item_chat_2, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView time = (TextView) view.findViewById(R.id.time);
		TextView content = (TextView) view.findViewById(R.id.content);

		title.setText(mDetail.detail_title);
		// The title row is hidden when the detail has no title, and tinted by the parent message's
		// type.
		title.setVisibility(EmptyDeal.isEmpty(mDetail.detail_title) ? View.GONE : View.VISIBLE);
		title.setTextColor(typeColors[mess.getType()]);
		time.setText("时间: " + mDetail.add_time);
		content.setText("内容: " + mDetail.content);
		return view;
	}

	private View getChat3(List<MessageDetails> list) {
		View view = getLayoutInflater().inflate(R.layout.item_chat_3, null);
		ViewGroup mess_lay = (ViewGroup) view.findViewById(R.id.mess_lay);

		int len = list.size();
		for (int i = 0; i < len; i++) {
			// Inflating against mess_lay without attaching takes its layout params from the
			// container; the child is added at the end of the loop.
			View child = getLayoutInflater().inflate(R.layout.item_logistics_, mess_lay, false);
			MessageDetails mess = list.get(i);
			TextView title = (TextView) child.findViewById(R.id.title);
			ImageView status_img = (ImageView) child.findViewById(R.id.status_img);
			View line = child.findViewById(R.id.line);

			title.setText(mess.add_time + " " + mess.content);
			title.setTextColor(i == 0 ? color1 : color2);
			status_img.setImageResource(i == 0 ? R.drawable.logistics_p : R.drawable.logistics_n);

			// 竖线高度与item一致
			UiUtils.measure(child);
			UiUtils.setViewWH(line, line.getWidth(), child.getMeasuredHeight());
			
			Logger.E(child.getHeight() + "  " + child.getMeasuredHeight());
			
			// The last, oldest entry hides its connector line so the timeline ends at that dot.
			line.setVisibility(i == len - 1 ? View.GONE : View.VISIBLE);

			mess_lay.addView(child);
		}

		return view;
	}

}
