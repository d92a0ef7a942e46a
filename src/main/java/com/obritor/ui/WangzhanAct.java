/*
 * Drives bottom-tab navigation: initView builds the layouts array, tags each tab with its index,
 * wires it to onClick and clicks tab 0. onClick checks login and device ownership before the
 * device and message tabs, resets the shared title, message-switch and cart views, shows the tab's
 * fragment in fragmentview, and then clickTab repaints icons and labels from currentClick. A
 * DeviceMessage in the launching or a new intent opens the message tab and its detail screen.
 * DataSync status pushes set the status icon, and onResume and onPause switch
 * DataSync.deviceStatus.
 */
package com.obritor.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obritor.HomeFragment;
import com.obritor.base.Config;
import com.obritor.base.DataSync;
import com.obritor.base.MyApplication;
import com.obritor.bean.DeviceMessage;
import com.obritor.bean.PeidaiRen;
import com.obritor.datapage.HeartRate;
import com.obritor.datapage.SheBeiFrag;
import com.obritor.datapage.TongjiAct;
import com.obritor.datapage.TrackFragment;
import com.obritor.datapage.WorkRecordFrag;
import com.obritor.geren.Geren_shebeigl_activity;
import com.obritor.geren.Geren_shebeigl_add_activity;
import com.obritor.message.DeviceMessageFrag;
import com.obritor.message.MessageDetailsAct;
import com.obritor.message.OtherMessageFrag;
import com.obritor.shengminghuan.R;
import com.obritor.shop.ProductSel;
import com.obritor.shop.ServiceFragment;
import com.obritor.shop.ShopCar;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.uibase.FragmentLoaderActivity;
import com.obritor.support.uibase.GuidePage;
import com.obritor.support.uibase.SplashActivity;
import com.obritor.support.utils.ImageLoadOptions;
import com.obritor.support.utils.Logger;
import com.obritor.support.utils.UiUtils;
import com.obritor.support.utils.Utils;
import com.obritor.wz_geren.WZ_gerenFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Main screen with five bottom tabs. It listens to DataSync codes DEVICE_ and DEVICE_STATUS and
 * keeps the last created instance in a static field.
 */
@ViewInject(R.layout.ui_wangzhan_main)
public class WangzhanAct
        extends BaseActivity
        implements View.OnClickListener, DataSync.NotifyListener {
    /**
     * Set in onCreate and cleared in onDestroy; getMainAct returns null outside that span.
     */
    static WangzhanAct _MAIN;

    @ViewInject(R.id.author)
    View author;

    @ViewInject(R.id.back_icon)
    ImageView back_icon;

    @ViewInject(R.id.content)
    View content;

    @ViewInject(value = R.id.device_tab, click = "messageTab")
    View device_tab;

    @ViewInject(R.id.float_shopcar)
    View float_shopcar;

    @ViewInject(value = R.id.heartRate, click = "switchPage")
    View heartRate;

    @ViewInject(R.id.home_title)
    View home_title;

    /**
     * Filled in initView and indexed like layoutIds; performClick and showDetails use it, so they
     * must not run before initView.
     */
    RelativeLayout[] layouts;

    @ViewInject(R.id.line1)
    View line1;

    @ViewInject(R.id.line2)
    View line2;

    @ViewInject(R.id.line3)
    View line3;

    @ViewInject(value = R.id.location, click = "switchPage")
    View location;
    int me_status_color;

    @ViewInject(R.id.messageTab)
    View messageTab;

    @ViewInject(value = R.id.other_tab, click = "messageTab")
    View other_tab;

    @ViewInject(value = R.id.record_work, click = "switchPage")
    View record_work;

    @ViewInject(R.id.record_work_lay)
    View record_work_lay;

    @ViewInject(R.id.statu_img)
    ImageView statu_img;

    @ViewInject(R.id.title)
    View title;

    /**
     * layoutIds, draw1s, draw2s and pageNames line up by tab index: 0 home, 1 service, 2 device, 3
     * message, 4 me, in the same order as the layout cases in onClick; draw2s holds the selected
     * icons.
     */
    int[] layoutIds = new int[]{R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4, R.id.layout5};
    int[] draw1s = new int[]{R.drawable.ic_home2_, R.drawable.ic_service_, R.drawable.ic_device_,
            R.drawable.ic_classify_, R.drawable.ic_me_};
    int[] draw2s = new int[]{R.drawable.ic_home2_s, R.drawable.ic_service_s, R.drawable.ic_device_s,
            R.drawable.ic_classify_s, R.drawable.ic_me_s};
    int textSel = R.color.main;
    int textNoSel = R.color.text3;
    String[] pageNames = new String[]{"首页", "服务", "设备", "消息", "我的"};
    String[] listData = new String[]{"轨迹", "心率"};
    int home_type = 0;
    /**
     * 0 means device messages and 1 other messages; messageTab sets it and tab 3 reads it when
     * shown again.
     */
    int messageType = 0;
    int num = 0;
    /**
     * Indexed by a device status from 0 to 3; entries 0 and 3 share a drawable.
     */
    int[] status_imgs = new int[]{R.drawable.zhuangtai_o,
            R.drawable.zhuangtai_v, R.drawable.zhuangtai_x, R.drawable.zhuangtai_o};
    /**
     * Index of the selected tab; clickTab highlights the layout whose tag equals it.
     */
    int currentClick = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.checkUpdate(this, null);
        _MAIN = this;
    }


    public static WangzhanAct getMainAct() {
        return _MAIN;
    }

    protected void initView() {
        this.me_status_color = Color.parseColor("#65af05");
        this.layouts = new RelativeLayout[this.layoutIds.length];
        List<Fragment> fs = getSupportFragmentManager().getFragments();
        if (fs != null) {
            for (Fragment fragment : fs) {
                getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
                Logger.E("隐藏已存在Frag");
            }
        }
        // Each tag is the tab's index, which onClick copies into currentClick; a layout past the
        // end of draw1s would be hidden, but both arrays hold five entries, so all five tabs show.
        for (int i = 0; i < this.layoutIds.length; i++) {
            this.layouts[i] = ((RelativeLayout) findViewById(this.layoutIds[i]));
            this.layouts[i].setTag(i);
            if (i < this.draw1s.length) {
                TextView text = (TextView) this.layouts[i].findViewById(R.id.text);
                text.setText(this.pageNames[i]);
                this.layouts[i].setOnClickListener(this);
            } else {
                this.layouts[i].setVisibility(View.GONE);
            }
        }
        setIcon2(R.drawable.ic_tongji);
        setIcon2ClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(WangzhanAct.this.that, TongjiAct.class);
                intent.putExtra("type", WangzhanAct.this.home_type);
                WangzhanAct.this.startActivity(intent);
            }
        });
        // Going through onClick sets the home tab's fragment, cart button and highlight the same
        // way a user tap does.
        this.layouts[0].performClick();
        // receiveData acts only on code DEVICE_STATUS; code DEVICE_ is registered but ignored there.
        DataSync.registUpdate(this, DataSync.DEVICE_);
        DataSync.registUpdate(this, DataSync.DEVICE_STATUS);
        showDetails(getIntent());
        // HeartRate.device_state must lie in 0..3 to index status_imgs.
        this.statu_img.setBackgroundResource(this.status_imgs[HeartRate.device_state]);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showDetails(intent);
    }

    void showDetails(Intent intent) {
        if (intent != null) {
            DeviceMessage mess = (DeviceMessage) intent.getSerializableExtra("_data");
            if (mess != null) {
                // Removing the extra keeps the same intent from opening the detail screen a second
                // time.
                intent.removeExtra("_data");
                Logger.E("显示消息详情 " + mess);
                // This click can stop at onClick's login or device check, but the detail screen
                // still opens.
                this.layouts[3].performClick();
                Intent tent = new Intent(this.that, MessageDetailsAct.class);
                tent.putExtra("item", mess);
                startActivity(tent);
            }
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        _MAIN = null;
        Logger.E(WangzhanAct.class + "   销毁");
    }

    protected void onResume() {
        // Paired with onPause: false on every resume, true on every pause.
        DataSync.getInstance(this.that).deviceStatus(false);
        updateLeftView();
        // The argument is ignored; each resume closes the splash screen.
        loadComplete(true);
        super.onResume();
    }

    void updateLeftView() {
        PeidaiRen ren = Config.getDefautDeviceInfo(this.that);
        if (ren != null && ren.id != 0) {
            ImageLoader.getInstance().displayImage(ren.img_path, this.back_icon, ImageLoadOptions.getNoCacheOption());
        }
    }

    public void receiveData(int code, Object resultData) {
        if (code == DataSync.DEVICE_STATUS) {
            BaseBean bean = (BaseBean) resultData;
            // Only statuses 1 to 3 change the icon, for example 2 shows status_imgs[2]; 0 and
            // out-of-range values keep the previous icon.
            if ((bean.status > 0) &&
                    (bean.status < 4)) {
                this.statu_img.setBackgroundResource(this.status_imgs[bean.status]);
            }
        }
    }

    protected void onPause() {
        DataSync.getInstance(this.that).deviceStatus(true);
        super.onPause();
    }

    public void loadComplete(boolean completed) {
        SplashActivity.close();
    }

    public void clickTab(View layout) {
        // The layout argument is unused. With currentClick 3, tab 3 gets draw2s[3] and textSel,
        // and the other four get draw1s and textNoSel.
        for (int i = 0; i < this.draw1s.length; i++) {
            boolean isSelect;
            if ((int) this.layouts[i].getTag() == this.currentClick) {
                isSelect = true;
            } else {
                isSelect = false;
            }
            ImageView img = (ImageView) this.layouts[i].findViewById(R.id.homeImg);
            img.setImageResource(isSelect ? this.draw2s[i] : this.draw1s[i]);
            TextView text = (TextView) this.layouts[i].findViewById(R.id.text);
            text.setTextColor(getResources().getColor(isSelect ? this.textSel : this.textNoSel));
        }
    }

    /**
     * index must be 0..4.
     */
    public void performClick(int index) {
        this.layouts[index].performClick();
    }

    public void onClick(View view) {
        // Device and message tabs need a logged-in user who has a device: showGoLogin returning
        // true stops here, and without a device the add-device screen opens; either way
        // currentClick and the highlight stay as they were.
        if (view == this.layouts[2] || view == this.layouts[3]) {
            if (ProductSel.showGoLogin(this.that)) {
                return;
            }
            if (!Config.getLoginInfo().hasDevice()) {
                start(Geren_shebeigl_add_activity.class);
                return;
            }
        }
        this.currentClick = (int) view.getTag();
        // Hide the shared views first; each case below shows again only what its tab needs.
        this.title.setVisibility(View.GONE);
        this.messageTab.setVisibility(View.GONE);
        this.float_shopcar.setVisibility(View.GONE);
        MyApplication.getInstance().closeActivitys(GuidePage.class);
        switch (view.getId()) {
            case R.id.layout1:
                setTitle("首页");
                setStatusBarTintColor(getColors(R.color.main));
                float_shopcar.setVisibility(View.VISIBLE);
                turnToFragment(HomeFragment.class);
                break;
            case R.id.layout2:
                setStatusBarTintColor(getColors(R.color.main));
                float_shopcar.setVisibility(View.VISIBLE);
                this.turnToFragment(ServiceFragment.class);
                break;
            case R.id.layout3:
                setStatusBarTintColor(getColors(R.color.main));
                turnToFragment(SheBeiFrag.class);
                messageTab.setVisibility(View.GONE);
                break;
            case R.id.layout4:
                // The message tab is the only case that hides icon2Area and home_title.
                mFiller.setViewVisible(R.id.icon2Area, false);
                this.title.setVisibility(View.VISIBLE);
                setStatusBarTintColor(getColors(R.color.main));
                this.home_title.setVisibility(View.GONE);
                this.messageTab.setVisibility(View.VISIBLE);
                setTitle("通知中心");
                // Reopens whichever message sub-tab messageTab chose last.
                turnToFragment(this.messageType == 0 ? DeviceMessageFrag.class : OtherMessageFrag.class);
                break;
            case R.id.layout5:
                setStatusBarTintColor(getColors(R.color.lucency));
                turnToFragment(WZ_gerenFragment.class);
                break;
        }
        // Runs after currentClick is updated, so the tapped tab is highlighted.
        clickTab(view);
    }

    public void messageTab(View view) {
        // Any view other than device_tab selects other messages.
        this.messageType = (this.device_tab == view ? 0 : 1);
        turnToFragment(view == this.device_tab ? DeviceMessageFrag.class : OtherMessageFrag.class);
    }

    public void homeTab() {
        // Same mapping as the device page: 0 heart rate, 1 track, any other value work record.
        if (this.home_type == 0) {
            this.line1.setVisibility(View.VISIBLE);
            this.line2.setVisibility(View.INVISIBLE);
            this.line3.setVisibility(View.INVISIBLE);
            turnToFragment(HeartRate.class);
        } else if (this.home_type == 1) {
            this.line1.setVisibility(View.INVISIBLE);
            this.line2.setVisibility(View.VISIBLE);
            this.line3.setVisibility(View.INVISIBLE);
            turnToFragment(TrackFragment.class);
        } else {
            this.line1.setVisibility(View.INVISIBLE);
            this.line2.setVisibility(View.INVISIBLE);
            this.line3.setVisibility(View.VISIBLE);
            turnToFragment(WorkRecordFrag.class);
        }
    }

    public void switchPage(View view) {
        // A view with no tag yields "null", and parseInt throws NumberFormatException.
        this.home_type = Integer.parseInt(String.valueOf(view.getTag()));
        homeTab();
    }

    @Click({R.id.float_shopcar})
    public void float_shopcar(View v) {

        // A user who is not logged in goes no further than the login prompt.
        if (ProductSel.showGoLogin(this.that)) {
            return;
        }
        FragmentLoaderActivity.startFragment(this.that, null, ShopCar.class);
    }

    protected void onBack() {
        // Opens device management with "key" set to "1".
        Intent intent = new Intent(this.that, Geren_shebeigl_activity.class);
        intent.putExtra("key", "1");
        startActivity(intent);
    }

    // Exit only when back is pressed twice within a second
    public void onBackPressed() {
        // A first press only shows the "press again" toast.
        if (Utils.isQuck(1000L)) {
            super.onBackPressed();
        } else {
            UiUtils.shortM("再按一次退出程序");
        }
    }

    public void turnToFragment(Class<? extends Fragment> toFragmentClass) {
        // All tab pages share the R.id.fragmentview container.
        turnToFragment(toFragmentClass, R.id.fragmentview);
    }
}
