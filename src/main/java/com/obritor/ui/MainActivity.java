/*
 * Runs the app's main screen: a bottom tab bar that swaps fragments into one container, a left
 * sliding menu of personal-center pages, and device status icons kept in step with DataSync
 * updates. initView builds the tabs, selects the first one, builds the menu and registers for
 * DEVICE_ and DEVICE_STATUS updates, which onDestroy removes again. Tab clicks go through onClick,
 * which stores the tab index in currentClick, shows the matching fragment through turnToFragment
 * and lets clickTab recolor the icons. The home tab has two sub-pages chosen by home_type and the
 * message tab two chosen by messageType, and both choices are kept across tab switches. The live
 * instance is held in a static field so other screens can reach it through getMainAct.
 */
package com.obritor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obritor.base.Config;
import com.obritor.base.DataSync;
import com.obritor.base.DataSync.NotifyListener;
import com.obritor.base.MyApplication;
import com.obritor.bean.DeviceMessage;
import com.obritor.bean.PeidaiRen;
import com.obritor.datapage.HeartRate;
import com.obritor.datapage.TongjiAct;
import com.obritor.datapage.TrackFragment;
import com.obritor.geren.Geren_help_activity;
import com.obritor.geren.Geren_setting_activity;
import com.obritor.geren.Geren_shebeigl_activity;
import com.obritor.geren.Geren_wodexx_activity;
import com.obritor.message.DeviceMessageFrag;
import com.obritor.message.MessageDetailsAct;
import com.obritor.message.OtherMessageFrag;
import com.obritor.sheb.ShebFragment;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.uibase.SplashActivity;
import com.obritor.support.utils.AHandler;
import com.obritor.support.utils.AHandler.Task;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.ImageLoadOptions;
import com.obritor.support.utils.Logger;
import com.obritor.support.utils.UiUtils;
import com.obritor.support.utils.Utils;
import com.obritor.ui.widget.PopList;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnCloseListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnClosedListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenedListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@ViewInject(R.layout.ui_main)
public class MainActivity extends BaseActivity implements OnClickListener, NotifyListener {
	@ViewInject(R.id.home_title)
	View home_title;
	@ViewInject(R.id.titlebarTxt)
	TextView titlebarTxt;
	@ViewInject(R.id.content)
	View content;
	@ViewInject(R.id.author)
	View author;
	@ViewInject(R.id.back_icon)
	ImageView back_icon;
	RelativeLayout[] layouts;
	/**
	 * Injected from test_img, but initMenu later points this field at head_status inside the side
	 * menu, so status updates after that go to the menu image.
	 */
	@ViewInject(R.id.test_img)
	ImageView head_status;
	@ViewInject(R.id.statu_img)
	ImageView statu_img;
	@ViewInject(click = "switchPage", value = R.id.heartRate)
	View heartRate;
	@ViewInject(click = "switchPage", value = R.id.location)
	View location;
	@ViewInject(R.id.line1)
	View line1;
	@ViewInject(R.id.line2)
	View line2;
	/**
	 * Set in onCreate and cleared in onDestroy, so getMainAct returns null once this activity is
	 * gone.
	 */
	static MainActivity _MAIN;
	/**
	 * Five tab layouts but only four drawables in draw1s and draw2s; initView hides each layout
	 * whose index has no drawable, so layout5 is never shown.
	 */
	int[] layoutIds = { R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4, R.id.layout5 };
	SlidingMenu menu;
	int[] draw1s = { R.drawable.ic_home_, R.drawable.ic_classify_, R.drawable.ic_zhuanti_, R.drawable.sel_wangzhan_icon };
	int[] draw2s = { R.drawable.ic_home_s, R.drawable.ic_classify_s, R.drawable.ic_zhuanti_s, R.drawable.sel_wangzhan_icon };
	int textSel = R.color.main, textNoSel = R.color.text3;
	boolean isShow = false;
	int num = 0;
	String[] listData = { "轨迹", "心率" };
	@ViewInject(click = "messageTab", value = R.id.device_tab)
	View device_tab;
	@ViewInject(click = "messageTab", value = R.id.other_tab)
	View other_tab;
	/**
	 * Home sub-page: 0 shows HeartRate and 1 shows TrackFragment; it is also passed to TongjiAct
	 * as "type".
	 */
	int home_type = 0;
	@ViewInject(R.id.messageTab)
	View messageTab;
	/**
	 * Message sub-page: 0 for DeviceMessageFrag, 1 for OtherMessageFrag, remembered so reopening
	 * the message tab returns to the last one.
	 */
	int messageType = 0;
	PopList popList = null;
	List<PeidaiRen> peidais;
	PeidaiRen ren = new PeidaiRen();
	/**
	 * Indexed by device state, so any state used here must be 0 to 3.
	 */
	int[] status_imgs = { R.drawable.zhuangtai_o, R.drawable.zhuangtai_v, R.drawable.zhuangtai_x, R.drawable.zhuangtai_o };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UiUtils.checkUpdate(this, null);
		_MAIN = this;
	}

	public static MainActivity getMainAct() {
		return _MAIN;
	}

	@Override
	protected void initView() {
		setTitle("轨迹");
		// The array gets one slot per layout id, while only the first draw1s.length slots take
		// click listeners.
		layouts = new RelativeLayout[layoutIds.length];
		List<Fragment> fs = getSupportFragmentManager().getFragments();
		// Fragments left over from a restored state are hidden first, so only the fragment chosen
		// by the first tab click is visible.
		if (fs != null) {
			for (Fragment f : fs) {
				getSupportFragmentManager().beginTransaction().hide(f).commitAllowingStateLoss();
			}
		}
		for (int i = 0; i < layoutIds.length; i++) {
			layouts[i] = (RelativeLayout) findViewById(layoutIds[i]);
			// The tag is the tab index that onClick copies into currentClick and clickTab compares
			// against.
			layouts[i].setTag(i);
			if (i < draw1s.length)
				layouts[i].setOnClickListener(this);
			else
				layouts[i].setVisibility(View.GONE);
		}
		// Selecting the first tab runs onClick, which shows the home sub-page and colors the
		// icons.
		layouts[0].performClick();
		setIcon2(R.drawable.ic_tongji);
		setIcon2ClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(that, TongjiAct.class);
				intent.putExtra("type", home_type);
				startActivity(intent);
			}
		});
		// Must run before the status images below, because it repoints head_status at the menu's
		// image.
		initMenu();
		DataSync.registUpdate(this, DataSync.DEVICE_);
		DataSync.registUpdate(this, DataSync.DEVICE_STATUS);
		// Handles a message passed in the launch intent, the same way onNewIntent does for later
		// intents.
		showDetails(getIntent());
		head_status.setBackgroundResource(status_imgs[HeartRate.device_state]);
		statu_img.setBackgroundResource(status_imgs[HeartRate.device_state]);
	}

	private void initMenu() {
		menu = new SlidingMenu(this);
		// With touch disabled the menu opens only through toggle, which onBack calls.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		menu.setBehindOffset(200);
		menu.setFadeDegree(0.35f);
		menu.setFadeEnabled(true);
		menu.setBehindScrollScale(0.133f);
		menu.setMode(SlidingMenu.LEFT);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT, true);
		menu.setMenu(R.layout.ui_geren);
		menu.setOnOpenedListener(new OnOpenedListener() {// 开启menu的监听事件
			@Override
			public void onOpened() {
			}
		});
		menu.setOnCloseListener(new OnCloseListener() {
			@Override
			public void onClose() {
			}
		});
		menu.setOnClosedListener(new OnClosedListener() {
			@Override
			public void onClosed() {
			}
		});
		// 为个人中心界面的每一个布局添加事件
		View v = menu.getMenu();
		UiUtils.applySize(that, v);
		head_status = (ImageView) v.findViewById(R.id.head_status);
		LinearLayout geren_lin1 = (LinearLayout) v.findViewById(R.id.geren_lin1);
		LinearLayout geren_lin2 = (LinearLayout) v.findViewById(R.id.geren_lin2);
		LinearLayout geren_lin3 = (LinearLayout) v.findViewById(R.id.geren_lin3);
		LinearLayout geren_lin4 = (LinearLayout) v.findViewById(R.id.geren_lin4);
		OnClickListener lin = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.geren_lin1:
					startActivity(new Intent(that, Geren_shebeigl_activity.class).putExtra("key", "0"));
					break;
				case R.id.geren_lin2:
					start(Geren_wodexx_activity.class);
					break;
				case R.id.geren_lin3:
					start(Geren_help_activity.class);
					break;
				case R.id.geren_lin4:
					start(Geren_setting_activity.class);
					break;
				default:
					break;
				}
				// The menu is closed after every item, including ids the switch does not match.
				menu.toggle();
			}
		};
		geren_lin1.setOnClickListener(lin);
		geren_lin2.setOnClickListener(lin);
		geren_lin3.setOnClickListener(lin);
		geren_lin4.setOnClickListener(lin);
	}

	@Override
	protected void onBack() {
		menu.toggle();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showDetails(intent);
	}

	void showDetails(Intent intent) {
		if (intent != null) {
			DeviceMessage mess = (DeviceMessage) intent.getSerializableExtra("_data");
			if (mess != null) {
				// Removing the extra keeps the same intent from opening the details screen a
				// second time.
				intent.removeExtra("_data");
				Logger.E("显示消息详情 " + mess);
				// Switching to the message tab first means the details screen returns to the
				// message list.
				layouts[1].performClick();
				Intent tent = new Intent(that, MessageDetailsAct.class);
				tent.putExtra("item", mess);
				startActivity(tent);
			}
		}
	}

	@Override
	protected void onDestroy() {
		DataSync.unregistUpdate(this, DataSync.DEVICE_);
		DataSync.unregistUpdate(this, DataSync.DEVICE_STATUS);
		_MAIN = null;
		Logger.E(MainActivity.class + "   销毁");
		super.onDestroy();
	}

	/**
	 * Request code DEVICE_ refreshes the side menu when it carries data and counts the refresh in
	 * num.
	 * Request code DEVICE_STATUS carries the device status.
	 */
	@Override
	public void receiveData(int requestCode, Object data) {
		// A DEVICE_ update with empty data is ignored and does not count toward num.
		if (requestCode == DataSync.DEVICE_ && !EmptyDeal.isEmpy(data)) {
			updateLeftView();
			num++;
		} else if (requestCode == DataSync.DEVICE_STATUS) {
			BaseBean bean = (BaseBean) data;
			// Only statuses 1 to 3 are applied; 0 or anything from 4 up is dropped. For example,
			// with device_state 1 and a status of 2, both images switch to status_imgs[2],
			// device_state becomes 2 and an open HeartRate page is rebuilt; a repeated 2 then
			// changes nothing.
			if (bean.status > 0 && bean.status < 4) {
				if (HeartRate.device_state != bean.status) {
					head_status.setBackgroundResource(status_imgs[bean.status]);
					statu_img.setBackgroundResource(status_imgs[bean.status]);
					HeartRate.device_state = bean.status;
					if (HeartRate.HEART != null) {
						Logger.E("状态改变,刷新心率界面");
						HeartRate.HEART.initPage();
					}
				}
			}
		}
	}

	void updateLeftView() {//刷新左侧菜单
		ren = Config.getDefautDeviceInfo(this);
		View view = menu.getMenu();
		// A missing default device or one with id 0 leaves the menu as it was.
		if (ren != null && view != null && ren.id != 0) {
			TextView name = (TextView) view.findViewById(R.id.device_name);
			TextView age = (TextView) view.findViewById(R.id.device_age);
			ImageView head = (ImageView) view.findViewById(R.id.device_head);
			name.setText(ren.getName());
			// An empty age shows as "0" followed by the suffix.
			age.setText((EmptyDeal.isEmpty(ren.age) ? "0" : ren.age) + "岁");
			// The same picture goes to the menu header and to back_icon, loaded without cache so a
			// changed picture shows up.
			ImageLoader.getInstance().displayImage(ren.img_path, head, ImageLoadOptions.getNoCacheOption());
			ImageLoader.getInstance().displayImage(ren.img_path, back_icon, ImageLoadOptions.getNoCacheOption());
		}
	}

	@Override
	protected void onResume() {
		// The default device is reloaded on resume only until the first DEVICE_ update has arrived
		// (num is still 0).
		if (Config.getLoginInfo().isValid() && num == 0) {
			ren = Config.getDefautDeviceInfo(that);
		}
		// Passes false here and true in onPause, so DataSync's status handling switches with the
		// screen's visibility.
		DataSync.getInstance(that).deviceStatus(false);
		updateLeftView();
		// Every resume closes the splash screen.
		loadComplete(true);
		super.onResume();
	}

	@Override
	protected void onPause() {
		DataSync.getInstance(that).deviceStatus(true);
		super.onPause();
	}

	public void loadComplete(boolean flg) {
		SplashActivity.close();
	};

	int currentClick = 0;

	/**
	 * The layout argument is not read; selection comes from currentClick, so onClick must set it
	 * before calling this.
	 */
	public void clickTab(View layout) {
		for (int i = 0; i < draw1s.length; i++) {
			boolean isSelect = (int) layouts[i].getTag() == currentClick;
			ImageView img = (ImageView) layouts[i].findViewById(R.id.homeImg);
			img.setImageResource(isSelect ? draw2s[i] : draw1s[i]);
			TextView text = (TextView) layouts[i].findViewById(R.id.text);
			text.setTextColor(getResources().getColor(isSelect ? textSel : textNoSel));
		}
	}

	/**
	 * Runs the same path as a tap on that tab, including its fragment switch.
	 */
	public void performClick(int index) {
		layouts[index].performClick();
	}

	public void messageTab(View view) {
		messageType = device_tab == view ? 0 : 1;
		turnToFragment(view == device_tab ? DeviceMessageFrag.class : OtherMessageFrag.class);
	}

	/**
	 * Returns to the first tab, then switches the home sub-page after 50 ms, once the tab click
	 * has been processed. switchPage(location) sets home_type to 1.
	 */
	public void resetPage() {
		home_title.setVisibility(View.VISIBLE);
		messageTab.setVisibility(View.GONE);
		performClick(0);
		// performClick(0) first shows the home sub-page for the current home_type; the delayed
		// task then replaces it with TrackFragment.
		AHandler.runTask(new Task() {
			@Override
			public void update() {
				switchPage(location);
			}
		}, 50);
	}

	public void switchPage(View view) {
		// The location (定位) tab gives home_type 1; heartRate or a null view gives 0.
		home_type = view == location ? 1 : 0;
		homeTab();
	}

	public void homeTab() {
		setTitle(home_type == 0 ? "  心率  " : "  定位  ");
		// line1 and line2 underline whichever home sub-page is active.
		if (home_type == 0) {
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.INVISIBLE);
			turnToFragment(HeartRate.class);
		} else {
			line1.setVisibility(View.INVISIBLE);
			line2.setVisibility(View.VISIBLE);
			turnToFragment(TrackFragment.class);
		}

	}

	@Override
	public void onClick(View view) {
		// The fourth tab opens WangzhanAct without animation and leaves currentClick alone, so the
		// tab bar keeps its previous selection.
		if (view == layouts[3]) {
			start(WangzhanAct.class);
			overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
		} else {
			currentClick = (int) view.getTag();
			// The statistics icon is shown only while the home tab is selected.
			mFiller.setViewVisible(R.id.icon2Area, currentClick == 0);
			switch (view.getId()) {
			case R.id.layout1:
				home_title.setVisibility(View.VISIBLE);
				homeTab();
				messageTab.setVisibility(View.GONE);
				break;
			case R.id.layout2:
				home_title.setVisibility(View.GONE);
				setTitle("通知中心");
				turnToFragment(messageType == 0 ? DeviceMessageFrag.class : OtherMessageFrag.class);
				messageTab.setVisibility(View.VISIBLE);
				break;
			case R.id.layout3:
				home_title.setVisibility(View.GONE);
				setTitle("设备管理");
				turnToFragment(ShebFragment.class);
				messageTab.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			clickTab(view);
		}
	}

	@Override
	public void onBackPressed() {
		if (menu != null && menu.isMenuShowing()) {
			menu.toggle();
		} else if (Utils.isQuck(1000)) {
			MyApplication.getInstance().closeAllActivity();
		} else {
			UiUtils.shortM("再按一次退出程序");
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	/**
	 * Every fragment switch in this class goes into the fragmentview container.
	 */
	public void turnToFragment(Class<? extends Fragment> toFragmentClass) {
		turnToFragment(toFragmentClass, R.id.fragmentview);
	}
}
