/*
 * Shows and edits a wearer device's alert settings: a sitting time, a low-battery level, a
 * heart-rate range and a start/end time window. onCreate reads the saved device record from Config
 * into ren and fills the labels and the battery seek bar from it. Releasing a seek bar snaps it to
 * one of five fixed values, recolors the matching label and posts the value at once. The
 * heart-rate row opens a dialog whose submit posts the new range, and the second title icon posts
 * the time window. Each request carries its own request code, and nofityUpdate uses that code to
 * copy the confirmed value into ren and save it back through Config.
 */
package com.obritor.sheb;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.PeidaiRen;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.JsonDeal;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.Logger;
import com.obritor.support.utils.UiUtils;
import com.obritor.support.utils.Utils;

/**
 * Acts as its own click and seek-bar listener. The three row layouts reach onClick through the
 * click attribute of their injection annotations, and onCreate registers the seek bars.
 */
public class Sheb_yuzhisz2_activity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    @ViewInject(click = "onClick", value = R.id.fazhisz_lin_ks)
    LinearLayout fazhisz_lin_ks;
    @ViewInject(R.id.tex_ks)
    TextView tex_ks;
    /**
     * The start time defaults to 06:30 until a picked time is confirmed. It seeds the picker and is
     * what baojing sends if the user never opens it.
     */
    int ks_hos = 6;
    int ks_mit = 30;
    @ViewInject(click = "onClick", value = R.id.fazhisz_lin_js)
    LinearLayout fazhisz_lin_js;
    @ViewInject(R.id.tex_js)
    TextView tex_js;
    /**
     * The end time also defaults to 06:30, equal to the start, so baojing refuses to send until
     * one of the two is changed through the picker.
     */
    int js_hos = 6;
    int js_mit = 30;
    @ViewInject(click = "onClick", value = R.id.fazhisz_lin_xl)
    LinearLayout fazhisz_lin_xl;

    @ViewInject(R.id.battery0)
    TextView battery0;
    @ViewInject(R.id.battery1)
    TextView battery1;
    @ViewInject(R.id.battery2)
    TextView battery2;
    @ViewInject(R.id.battery3)
    TextView battery3;
    @ViewInject(R.id.battery4)
    TextView battery4;
    @ViewInject(R.id.time0)
    TextView time0;
    @ViewInject(R.id.time1)
    TextView time1;
    @ViewInject(R.id.time2)
    TextView time2;
    @ViewInject(R.id.time3)
    TextView time3;
    @ViewInject(R.id.time4)
    TextView time4;

    /**
     * Which time the picker dialog edits, 0 for start and 1 for end. onClick sets it just before
     * calling time.
     */
    int timeSlot;
    @ViewInject(R.id.timeSeekbar)
    SeekBar timeSeekbar;
    @ViewInject(R.id.batterySeekbar)
    SeekBar batterySeekbar;

    @ViewInject(R.id.fazhisz_tex1_xl)
    TextView fazhisz_tex1_xl;
    @ViewInject(R.id.fazhisz_tex2_xl)
    TextView fazhisz_tex2_xl;
    @ViewInject(R.id.rightText)
    TextView rightText;
    /**
     * Heart-rate range as text. It is filled from the saved record, then overwritten by whatever
     * the dialog submits, and is written into ren only once the server answers with status 1.
     */
    String heartRateHigh;
    String heartRateLow;

    int jzyz;
    int ddyz;
    /**
     * The five selectable sitting times. The time seek bar is snapped to one of them, and its
     * index picks which of time0 to time4 is highlighted.
     */
    int[] timeBounds = {60, 120, 180, 240, 300};
    /**
     * The five selectable low-battery levels, paired in order with battery0 to battery4.
     */
    int[] batteryBounds = {5, 10, 15, 20, 25};
    /**
     * Index into timeBounds of the highlighted time label. It stays 0 until the time seek bar is
     * first released.
     */
    int timexb;
    int batteryxb;
    /**
     * Saved device record. Every confirmed change is written into it and persisted through
     * Config.updateDeviceInfo.
     */
    PeidaiRen ren;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_sheb_fazhisz);
        super.onCreate(savedInstanceState);
        UiUtils.invisibleView(this, R.id.fazhisz_lin_js, R.id.fazhisz_lin_ks, R.id.icon2Area);
        ren = Config.getDeviceInfo(this);
        // Keeps the last index whose bound equals the saved low-battery limit. With no match, for
        // example a saved 7, batteryxb stays 0 and the label for 5 is highlighted.
        for (int i = 0; i < batteryBounds.length; i++)
            if (batteryBounds[i] == Utils.valueOf(ren.limit_low_powe, 0f))
                batteryxb = i;
        // Exactly one of the five labels gets the main color, and the rest get the secondary text
        // color.
        if (batteryxb == 0)
            battery0.setTextColor(getColors(R.color.main));
        else
            battery0.setTextColor(getColors(R.color.text2));
        if (batteryxb == 1)
            battery1.setTextColor(getColors(R.color.main));
        else
            battery1.setTextColor(getColors(R.color.text2));
        if (batteryxb == 2)
            battery2.setTextColor(getColors(R.color.main));
        else
            battery2.setTextColor(getColors(R.color.text2));
        if (batteryxb == 3)
            battery3.setTextColor(getColors(R.color.main));
        else
            battery3.setTextColor(getColors(R.color.text2));
        if (batteryxb == 4)
            battery4.setTextColor(getColors(R.color.main));
        else
            battery4.setTextColor(getColors(R.color.text2));
        Logger.E("当前设备信息:"+JsonDeal.object2Json(ren));
        batterySeekbar.setProgress(Utils.valueOf(ren.limit_low_powe));

        Log.i("Tag", ren.limit_heart_rate.s + "");
        // The range kept here is what xinlv will send, while the labels below show the parsed
        // numbers.
        heartRateLow = ren.limit_heart_rate.s;
        fazhisz_tex1_xl.setText(Utils.valueOf(heartRateLow) + "");
        heartRateHigh = ren.limit_heart_rate.e;
        fazhisz_tex2_xl.setText(Utils.valueOf(heartRateHigh) + "");
        setTitle("阈值设置");
        rightText.setText("完成");
        // Saving the time window is bound to the second title icon rather than to a row.
        setIcon2ClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                baojing();
            }
        });
        // Both seek bars report to onStopTrackingTouch, which tells them apart.
        timeSeekbar.setOnSeekBarChangeListener(this);
        batterySeekbar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Only the release of a touch matters here; moving the thumb sends nothing.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        if (seekBar == timeSeekbar) {
            // Progress is replaced by what Utils.getProximal returns for the bounds, so the loop
            // below can look for an exact match. If it finds none, timexb keeps its previous
            // index.
            timeSeekbar.setProgress(Utils.getProximal(timeBounds, timeSeekbar.getProgress()));
            for (int i = 0; i < timeBounds.length; i++)
                if (timeBounds[i] == timeSeekbar.getProgress())
                    timexb = i;
            if (timexb == 0)
                time0.setTextColor(getColors(R.color.main));
            else
                time0.setTextColor(getColors(R.color.text2));
            if (timexb == 1)
                time1.setTextColor(getColors(R.color.main));
            else
                time1.setTextColor(getColors(R.color.text2));
            if (timexb == 2)
                time2.setTextColor(getColors(R.color.main));
            else
                time2.setTextColor(getColors(R.color.text2));
            if (timexb == 3)
                time3.setTextColor(getColors(R.color.main));
            else
                time3.setTextColor(getColors(R.color.text2));
            if (timexb == 4)
                time4.setTextColor(getColors(R.color.main));
            else
                time4.setTextColor(getColors(R.color.text2));
            // Posts the snapped value immediately, so there is no separate save step for this
            // setting.
            jiuzuo();
        }

        if (seekBar == batterySeekbar) {
            // Same snapping as the time bar. For example, if the returned value is 15, batteryxb
            // becomes 2 and battery2 is highlighted before didian posts 15.
            batterySeekbar.setProgress(Utils.getProximal(batteryBounds, batterySeekbar.getProgress()));
            for (int i = 0; i < batteryBounds.length; i++)
                if (batteryBounds[i] == batterySeekbar.getProgress())
                    batteryxb = i;
            if (batteryxb == 0)
                battery0.setTextColor(getColors(R.color.main));
            else
                battery0.setTextColor(getColors(R.color.text2));
            if (batteryxb == 1)
                battery1.setTextColor(getColors(R.color.main));
            else
                battery1.setTextColor(getColors(R.color.text2));
            if (batteryxb == 2)
                battery2.setTextColor(getColors(R.color.main));
            else
                battery2.setTextColor(getColors(R.color.text2));
            if (batteryxb == 3)
                battery3.setTextColor(getColors(R.color.main));
            else
                battery3.setTextColor(getColors(R.color.text2));
            if (batteryxb == 4)
                battery4.setTextColor(getColors(R.color.main));
            else
                battery4.setTextColor(getColors(R.color.text2));
            didian();
            return;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fazhisz_lin_ks:
                timeSlot = 0;
                time(timeSlot);
                break;
            case R.id.fazhisz_lin_js:
                timeSlot = 1;
                time(timeSlot);
                break;
            case R.id.fazhisz_lin_xl:
                // The heart-rate dialog is rebuilt on every click. It is prefilled from the saved
                // record, not from values that were entered earlier but never confirmed.
                View view = getLayoutInflater().inflate(R.layout.dialog_xinlv, null);
                final Dialog dlgx = UiUtils.createDialog(that, view, R.style.dialog2,
                        R.style.bottomInWindowAnim, true);
                Window windowx = dlgx.getWindow();
                final EditText zuixiao = (EditText) windowx.findViewById(R.id.zuixiao);
                final EditText zuida = (EditText) windowx.findViewById(R.id.zuida);
                Button submit = (Button) windowx.findViewById(R.id.submit);
                zuixiao.setText(ren.limit_heart_rate.s);
                zuida.setText(ren.limit_heart_rate.e);
                submit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Entries are taken as typed, without parsing or range checks, and become
                        // the pending range that xinlv sends.
                        dlgx.dismiss();
                        heartRateLow = zuixiao.getText().toString();
                        heartRateHigh = zuida.getText().toString();

                        xinlv();

                    }
                });
                break;


        }
    }

    /**
     * Opens an undimmed, cancelable dialog with a 24-hour picker seeded from the chosen slot's
     * current fields. The timeSlot parameter, not the field, decides which pair is read and
     * written.
     */
    public void time(final int timeSlot) {
        final AlertDialog dlgs = new AlertDialog.Builder(this).create();
        Window windows = dlgs.getWindow();
        WindowManager.LayoutParams lps = windows.getAttributes();
        lps.dimAmount = 0f;
        windows.setGravity(Gravity.CENTER);
        windows.setAttributes(lps);
        dlgs.show();
        dlgs.setCanceledOnTouchOutside(true);
        dlgs.setCancelable(true);
        // The layout goes into the window after show(), because AlertDialog installs its own
        // content when first shown and would replace anything set earlier.
        windows.setContentView(R.layout.dialog_shifen);
        TextView quxiao = (TextView) windows.findViewById(R.id.quxiao);
        TextView queren = (TextView) windows.findViewById(R.id.queren);
        final TimePicker shijian = (TimePicker) windows.findViewById(R.id.shijian);
        shijian.setIs24HourView(true);
        if (timeSlot == 0) {
            shijian.setCurrentHour(ks_hos);
            shijian.setCurrentMinute(ks_mit);
        } else if (timeSlot == 1) {
            shijian.setCurrentHour(js_hos);
            shijian.setCurrentMinute(js_mit);
        }
        // The fields take the picked time only on confirm, so cancelling keeps the old time for
        // the next baojing call as well as on the label.
        quxiao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlgs.dismiss();
                UiUtils.shortM("取消");

            }
        });
        queren.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlgs.dismiss();
                if (timeSlot == 0) {
                    ks_hos = shijian.getCurrentHour();
                    ks_mit = shijian.getCurrentMinute();
                    // The four mutually exclusive branches pad an hour or minute below 10 with a
                    // leading zero, so 7 and 5 give 07:05 and 14 and 30 give 14:30.
                    if (ks_hos < 10 && ks_mit < 10)
                        tex_ks.setText("0" + ks_hos + ":" + "0" + ks_mit);
                    if (ks_hos >= 10 && ks_mit < 10)
                        tex_ks.setText(ks_hos + ":" + "0" + ks_mit);
                    if (ks_hos < 10 && ks_mit >= 10)
                        tex_ks.setText("0" + ks_hos + ":" + ks_mit);
                    if (ks_hos >= 10 && ks_mit >= 10)
                        tex_ks.setText(ks_hos + ":" + ks_mit);
                } else if (timeSlot == 1) {
                    js_hos = shijian.getCurrentHour();
                    js_mit = shijian.getCurrentMinute();
                    if (js_hos < 10 && js_mit < 10)
                        tex_js.setText("0" + js_hos + ":" + "0" + js_mit);
                    if (js_hos >= 10 && js_mit < 10)
                        tex_js.setText(js_hos + ":" + "0" + js_mit);
                    if (js_hos < 10 && js_mit >= 10)
                        tex_js.setText("0" + js_hos + ":" + js_mit);
                    if (js_hos >= 10 && js_mit >= 10)
                        tex_js.setText(js_hos + ":" + js_mit);
                }

            }
        });

    }

    /**
     * Posts the snapped sitting time under request code 1. Unlike the other requests, it shows no
     * loading dialog.
     */
    private void jiuzuo() {
        NAction action = Config.getConfNAction();
        action.setUrl(ApiInterface.LOAD_PACKAGE_49);
        action.setRequestCode(1);
        action.put("shold", Integer.valueOf(timeSeekbar.getProgress()));
        requestAsynPost(action);
    }

    /**
     * Posts the pending heart-rate strings under request code 4 behind a loading dialog.
     */
    private void xinlv() {
        UiUtils.showLoadDialog(this);
        NAction action = Config.getConfNAction();
        action.setUrl(ApiInterface.LOAD_47);
        action.setRequestCode(4);
        action.put("min", heartRateLow);
        action.put("max", heartRateHigh);
        requestAsynPost(action);
    }

    /**
     * Posts the snapped low-battery level under request code 2 behind a loading dialog.
     */
    private void didian() {
        UiUtils.showLoadDialog(this);
        NAction action = Config.getConfNAction();
        action.setUrl(ApiInterface.LOAD_50);
        action.setRequestCode(2);
        action.put("shold", Integer.valueOf(batterySeekbar.getProgress()));
        requestAsynPost(action);
    }

    /**
     * Validates the start and end fields and posts them under request code 3. Whatever the user
     * last confirmed in the picker is used, or the 06:30 defaults if the picker was never used.
     */
    private void baojing() {
        NAction action = Config.getConfNAction();
        action.setUrl(ApiInterface.LOAD_PACKAGE_101);
        action.setRequestCode(3);
        // start time must be strictly before end time
        if (ks_hos >= js_hos && (ks_hos != js_hos || ks_mit >= js_mit)) {
            UiUtils.shortM("开始时间需小于结束时间");

        } else {
            // Each time goes out as HHMMSS with the seconds fixed at 00, so 9:05 becomes 090500
            // and 14:30 becomes 143000. Exactly one of the four branches matches for each time.
            if (ks_hos < 10 && ks_mit < 10)
                action.put("start_time", "0" + ks_hos + "0" + ks_mit + "00");
            if (ks_hos >= 10 && ks_mit < 10)
                action.put("start_time", ks_hos + "0" + ks_mit + "00");
            if (ks_hos < 10 && ks_mit >= 10)
                action.put("start_time", "0" + ks_hos + ks_mit + "00");
            if (ks_hos >= 10 && ks_mit >= 10)
                action.put("start_time", ks_hos + "" + ks_mit + "00");

            if (js_hos < 10 && js_mit < 10)
                action.put("end_time", "0" + js_hos + "0" + js_mit + "00");
            if (js_hos >= 10 && js_mit < 10)
                action.put("end_time", js_hos + "0" + js_mit + "00");
            if (js_hos < 10 && js_mit >= 10)
                action.put("end_time", "0" + js_hos + js_mit + "00");
            if (js_hos >= 10 && js_mit >= 10)
                action.put("end_time", js_hos + "" + js_mit + "00");

            requestAsynPost(action);
        }

    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        // Request codes are 1 for sitting time, 2 for low-battery level, 3 for the time window and
        // 4 for the heart-rate range. Every reply's message is toasted, and only status 1 updates
        // ren.
        switch (requestCode) {
            case 1:
                UiUtils.shortM(bean.msg);
                if (bean.status == 1) {
                    // Reads the seek bar at reply time, so the stored value is whatever the bar
                    // shows when the answer arrives.
                    ren.limit_sitting = timeSeekbar.getProgress() + "";
                    Config.updateDeviceInfo(this, ren);
                }
                break;
            case 2:
                UiUtils.shortM(bean.msg);
                if (bean.status == 1) {
                    ren.limit_low_powe = batterySeekbar.getProgress() + "";
                    Config.updateDeviceInfo(this, ren);
                }
                break;
            case 3:
                UiUtils.shortM(bean.msg);
                if (bean.status == 1) {
                    // Rebuilds the same HHMMSS strings that baojing sent and stores them as
                    // low_powe_time. The screen closes only after this save.
                    if (ks_hos < 10 && ks_mit < 10)
                        ren.low_powe_time.s = "0" + ks_hos + "0" + ks_mit + "00";
                    if (ks_hos >= 10 && ks_mit < 10)
                        ren.low_powe_time.s = ks_hos + "0" + ks_mit + "00";
                    if (ks_hos < 10 && ks_mit >= 10)
                        ren.low_powe_time.s = "0" + ks_hos + ks_mit + "00";
                    if (ks_hos >= 10 && ks_mit >= 10)
                        ren.low_powe_time.s = ks_hos + "" + ks_mit + "00";

                    if (js_hos < 10 && js_mit < 10)
                        ren.low_powe_time.e = "0" + js_hos + "0" + js_mit + "00";
                    if (js_hos >= 10 && js_mit < 10)
                        ren.low_powe_time.e = js_hos + "0" + js_mit + "00";
                    if (js_hos < 10 && js_mit >= 10)
                        ren.low_powe_time.e = "0" + js_hos + js_mit + "00";
                    if (js_hos >= 10 && js_mit >= 10)
                        ren.low_powe_time.e = js_hos + "" + js_mit + "00";
                    Config.updateDeviceInfo(this, ren);
                    finish();
                }
                break;
            case 4:
                UiUtils.shortM(bean.msg);
                if (bean.status == 1) {
                    // Here the labels show the raw strings, whereas onCreate showed them parsed.
                    fazhisz_tex1_xl.setText(heartRateLow);
                    fazhisz_tex2_xl.setText(heartRateHigh);
                    ren.limit_heart_rate.s = heartRateLow;
                    ren.limit_heart_rate.e = heartRateHigh;

                    Config.updateDeviceInfo(this, ren);
                }
                break;
        }
        // The base class still receives every reply after the handling above.
        super.nofityUpdate(requestCode, bean);
    }
}
