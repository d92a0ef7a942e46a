/*
 * An Android screen that edits a paired device's alert settings: a sitting-time limit, a
 * low-battery limit, a heart-rate range and a start/end time window. onCreate reads the stored
 * device info with Config.getDeviceInfo into ren. It then highlights the matching labels, sets
 * both seekbars and fills the time and heart-rate texts. Each kind of edit sends its own
 * asynchronous POST with a distinct request code: 1 sitting, 2 battery, 3 time window, 4 heart
 * rate. nofityUpdate shows the server message and, on status 1, copies the new value into ren and
 * saves it with Config.updateDeviceInfo. The time window is posted only from the listener set with
 * setIcon2ClickListener, and a successful save of it closes the screen.
 */
package com.obritor.sheb;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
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
 * Implements the seekbar and click listeners itself, so one onClick and one onStopTrackingTouch
 * serve several views and branch on the view they receive.
 */
public class Sheb_yuzhisz_activity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Device info shared by every method: onCreate reads it, and each successful case in
     * nofityUpdate changes one part of it and stores the whole object again.
     */
    PeidaiRen ren;

    @ViewInject(R.id.tex_js)
    TextView tex_js;
    @ViewInject(R.id.rightText)
    TextView rightText;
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
    @ViewInject(R.id.fazhisz_tex1_xl)
    TextView fazhisz_tex1_xl;
    @ViewInject(R.id.fazhisz_tex2_xl)
    TextView fazhisz_tex2_xl;
    @ViewInject(R.id.tex_ks)
    TextView tex_ks;
    /**
     * Hours and minutes of the alert window's start (ks) and end (js), in 24-hour form. They are
     * filled from the device info in onCreate and changed when a picked time is confirmed.
     */
    int ks_hos = 6,
            ks_mit = 30,
            js_hos = 6,
            js_mit = 30,
            timexb,
            batteryxb;
    /**
     * The heart-rate bounds stay strings from start to end: the dialog text goes unchanged into
     * the request and, on success, into ren.limit_heart_rate.
     */
    String heartRateMax;
    String heartRateMin;
    @ViewInject(R.id.timeSeekbar)
    SeekBar timeSeekbar;
    @ViewInject(R.id.batterySeekbar)
    SeekBar batterySeekbar;
    @ViewInject(click = "onClick", value = R.id.fazhisz_lin_js)
    LinearLayout fazhisz_lin_js;
    @ViewInject(click = "onClick", value = R.id.fazhisz_lin_ks)
    LinearLayout fazhisz_lin_ks;
    @ViewInject(click = "onClick", value = R.id.fazhisz_lin_xl)
    LinearLayout fazhisz_lin_xl;
    int ddyz;
    /**
     * The only values the sitting seekbar settles on after a release; index i belongs to label
     * time{i}, so the array and the five labels must stay the same length.
     */
    int[] timeBounds = new int[]{60, 120, 180, 240, 300};
    /**
     * The battery seekbar counterpart of timeBounds, with index i matching label battery{i}.
     */
    int[] batteryBounds = new int[]{5, 10, 15, 20, 25};
    int jzyz;

    @Override
    protected void onCreate(Bundle arg0) {
        setContentView(R.layout.ui_sheb_fazhisz);
        super.onCreate(arg0);
        ren = Config.getDeviceInfo(this);

        // Finds where the stored limit sits in timeBounds, so "180" gives timexb 2. If nothing
        // matches, timexb keeps its default 0 and time0 is highlighted.
        for (int i = 0; i < timeBounds.length; i++) {
            if (timeBounds[i] == Utils.valueOf(ren.limit_sitting)) {
                timexb = i;
            }
        }
        // Exactly one of the five labels gets the main color and the others text2; the same
        // pattern recurs for battery and in onStopTrackingTouch.
        if (timexb == 0) {
            time0.setTextColor(this.getColors(R.color.main));
        } else {
            time0.setTextColor(this.getColors(R.color.text2));
        }
        if (timexb == 1) {
            time1.setTextColor(this.getColors(R.color.main));
        } else {
            time1.setTextColor(this.getColors(R.color.text2));
        }
        if (timexb == 2) {
            time2.setTextColor(this.getColors(R.color.main));
        } else {
            time2.setTextColor(this.getColors(R.color.text2));
        }
        if (timexb == 3) {
            time3.setTextColor(this.getColors(R.color.main));
        } else {
            time3.setTextColor(this.getColors(R.color.text2));
        }
        if (timexb == 4) {
            time4.setTextColor(this.getColors(R.color.main));
        } else {
            time4.setTextColor(this.getColors(R.color.text2));
        }

        for (int i = 0; i < batteryBounds.length; i++) {
            // Uses the two-argument Utils.valueOf overload with 0.0F, unlike the sitting lookup;
            // for example "15" finds index 2 and highlights battery2.
            if (batteryBounds[i] == Utils.valueOf(ren.limit_low_powe, 0.0F)) {
                batteryxb = i;
            }
        }
        if (batteryxb == 0) {
            battery0.setTextColor(this.getColors(R.color.main));
        } else {
            battery0.setTextColor(this.getColors(R.color.text2));
        }
        if (batteryxb == 1) {
            battery1.setTextColor(this.getColors(R.color.main));
        } else {
            battery1.setTextColor(this.getColors(R.color.text2));
        }
        if (batteryxb == 2) {
            battery2.setTextColor(this.getColors(R.color.main));
        } else {
            battery2.setTextColor(this.getColors(R.color.text2));
        }
        if (batteryxb == 3) {
            battery3.setTextColor(this.getColors(R.color.main));
        } else {
            battery3.setTextColor(this.getColors(R.color.text2));
        }
        if (batteryxb == 4) {
            battery4.setTextColor(this.getColors(R.color.main));
        } else {
            battery4.setTextColor(this.getColors(R.color.text2));
        }
        Logger.E("当前设备信息:" + JsonDeal.object2Json(ren));

        // Progress comes straight from the stored value without snapping, while the highlighted
        // label comes from the loops above.
        timeSeekbar.setProgress(Utils.valueOf(ren.limit_sitting));
        batterySeekbar.setProgress(Utils.valueOf(ren.limit_low_powe));
        // The stored time strings carry hours in characters 0-1 and minutes in 2-3, the form
        // baojing writes, so "063000" shows "06:30" and sets ks_hos 6, ks_mit 30. A string shorter
        // than four characters makes substring throw StringIndexOutOfBoundsException.
        tex_ks.setText((ren.low_powe_time.s.substring(0, 2).trim()) + ":" + (ren.low_powe_time.s.substring(2, 4).trim()));
        ks_hos = Utils.valueOf(ren.low_powe_time.s.substring(0, 2).trim());
        ks_mit = Utils.valueOf(ren.low_powe_time.s.substring(2, 4).trim());
        tex_js.setText((ren.low_powe_time.e.substring(0, 2).trim()) + ":" + (ren.low_powe_time.e.substring(2, 4).trim()));
        js_hos = Utils.valueOf(ren.low_powe_time.e.substring(0, 2).trim());
        js_mit = Utils.valueOf(ren.low_powe_time.e.substring(2, 4).trim());

        // Each label shows Utils.valueOf of the stored string, while after a successful save in
        // nofityUpdate the label shows the raw text instead.
        heartRateMin = ren.limit_heart_rate.s;
        fazhisz_tex1_xl.setText(String.valueOf(Utils.valueOf(heartRateMin)));
        heartRateMax = ren.limit_heart_rate.e;
        fazhisz_tex2_xl.setText(String.valueOf(Utils.valueOf(heartRateMax)));

        setTitle("阈值设置");
        rightText.setText("完成");
        // Only this listener sends the time window, so picking times in the dialogs alone changes
        // nothing on the server.
        setIcon2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                baojing();
            }
        });
        timeSeekbar.setOnSeekBarChangeListener(this);
        batterySeekbar.setOnSeekBarChangeListener(this);
    }


    /**
     * Left empty so nothing happens while dragging; snapping and sending happen only on release.
     */
    @Override
    public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
    }

    /**
     * On release, progress is replaced with the value Utils.getProximal picks from the bounds
     * array. The loop then looks that value up, so if it is not one of the bounds the index keeps
     * its previous value and the old label stays highlighted.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == timeSeekbar) {
            timeSeekbar.setProgress(Utils.getProximal(timeBounds, timeSeekbar.getProgress()));
            for (int i = 0; i < timeBounds.length; i++) {
                if (timeBounds[i] == timeSeekbar.getProgress()) {
                    timexb = i;
                }
            }
            if (timexb == 0) {
                time0.setTextColor(this.getColors(R.color.main));
            } else {
                time0.setTextColor(this.getColors(R.color.text2));
            }
            if (timexb == 1) {
                time1.setTextColor(this.getColors(R.color.main));
            } else {
                time1.setTextColor(this.getColors(R.color.text2));
            }
            if (timexb == 2) {
                time2.setTextColor(this.getColors(R.color.main));
            } else {
                time2.setTextColor(this.getColors(R.color.text2));
            }
            if (timexb == 3) {
                time3.setTextColor(this.getColors(R.color.main));
            } else {
                time3.setTextColor(this.getColors(R.color.text2));
            }
            if (timexb == 4) {
                time4.setTextColor(this.getColors(R.color.main));
            } else {
                time4.setTextColor(this.getColors(R.color.text2));
            }
            // A request goes out on every release, even when the snapped value equals the one
            // already stored.
            jiuzuo();
        }
        if (seekBar == batterySeekbar) {
            batterySeekbar.setProgress(Utils.getProximal(batteryBounds, batterySeekbar.getProgress()));
            for (int i = 0; i < batteryBounds.length; i++) {
                if (batteryBounds[i] == batterySeekbar.getProgress()) {
                    batteryxb = i;
                }
            }
            if (batteryxb == 0) {
                battery0.setTextColor(this.getColors(R.color.main));
            } else {
                battery0.setTextColor(this.getColors(R.color.text2));
            }
            if (batteryxb == 1) {
                battery1.setTextColor(this.getColors(R.color.main));
            } else {
                battery1.setTextColor(this.getColors(R.color.text2));
            }
            if (batteryxb == 2) {
                battery2.setTextColor(this.getColors(R.color.main));
            } else {
                battery2.setTextColor(this.getColors(R.color.text2));
            }
            if (batteryxb == 3) {
                battery3.setTextColor(this.getColors(R.color.main));
            } else {
                battery3.setTextColor(this.getColors(R.color.text2));
            }
            if (batteryxb == 4) {
                battery4.setTextColor(this.getColors(R.color.main));
            } else {
                battery4.setTextColor(this.getColors(R.color.text2));
            }
            // didian reads batterySeekbar after the snap above, so the server gets one of
            // batteryBounds.
            didian();
        }
    }

    /**
     * 0 selects the start time and 1 the end time; time() takes it as a parameter, so its dialog
     * callbacks use the value captured at open, not this field.
     */
    int timeTarget;

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.fazhisz_lin_ks:
                timeTarget = 0;
                time(timeTarget);
                break;
            case R.id.fazhisz_lin_js:
                timeTarget = 1;
                time(timeTarget);
                break;
            case R.id.fazhisz_lin_xl:
                // Heart-rate dialog prefilled with the current strings. On submit the fields take
                // the typed text before the server answers, so if the save fails the next dialog
                // opens with the new text while the labels and ren keep the old values.
                final View view = getLayoutInflater().inflate(R.layout.dialog_xinlv, null);
                final Dialog dlgx = UiUtils.createDialog(that, view, R.style.dialog2, R.style.bottomInWindowAnim, true);
                Window windowx = dlgx.getWindow();
                final EditText zuixiao = (EditText) windowx.findViewById(R.id.zuixiao);
                final EditText zuida = (EditText) windowx.findViewById(R.id.zuida);
                Button submit = (Button) windowx.findViewById(R.id.submit);
                zuixiao.setText(heartRateMin);
                zuida.setText(heartRateMax);
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dlgx.dismiss();
                        heartRateMin = zuixiao.getText().toString();
                        heartRateMax = zuida.getText().toString();
                        xinlv();
                    }
                });
                break;
            default:
                break;
        }
    }

    /*
     * 提交心率设置
	 */
    private void xinlv() {
        UiUtils.showLoadDialog(this);
        NAction action = Config.getConfNAction();
        action.setUrl(ApiInterface.LOAD_PACKAGE_47);
        action.setRequestCode(4);
        action.put("min", heartRateMin);
        action.put("max", heartRateMax);
        requestAsynPost(action);
    }

    /*
     * 提交电池阀值
	 */
    private void didian() {
        UiUtils.showLoadDialog(this);
        NAction action = Config.getConfNAction();
        action.setUrl(ApiInterface.LOAD_PACKAGE_50);
        action.setRequestCode(2);
        action.put("shold", Integer.valueOf(batterySeekbar.getProgress()));
        requestAsynPost(action);
    }

    /**
     * Shows a time picker for the start (timeTarget 0) or end (timeTarget 1). The window gets no
     * dimming and centered gravity, and its content layout is set right after show.
     */
    public void time(final int timeTarget) {
        final AlertDialog dlgs = new AlertDialog.Builder(this).create();
        Window windows = dlgs.getWindow();
        WindowManager.LayoutParams lps = windows.getAttributes();
        lps.dimAmount = 0f;
        windows.setGravity(Gravity.CENTER);
        windows.setAttributes(lps);

        dlgs.show();
        dlgs.setCanceledOnTouchOutside(true);
        dlgs.setCancelable(true);
        windows.setContentView(R.layout.dialog_shifen);
        TextView quxiao = (TextView) windows.findViewById(R.id.quxiao);
        TextView queren = (TextView) windows.findViewById(R.id.queren);
        final TimePicker shijian = (TimePicker) windows.findViewById(R.id.shijian);
        // A 24-hour picker returns hours 0-23, the range the padding and comparisons below work
        // with.
        shijian.setIs24HourView(true);

        // Prefills the picker with the last confirmed time for that end, not with the label text.
        if (timeTarget == 0) {
            shijian.setCurrentHour(ks_hos);
            shijian.setCurrentMinute(ks_mit);
        } else if (timeTarget == 1) {
            shijian.setCurrentHour(js_hos);
            shijian.setCurrentMinute(js_mit);
        }

        // The ks or js fields take the picked time only on confirm; cancelling keeps the old
        // time both on the label and for baojing.
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dlgs.dismiss();
                UiUtils.shortM("取消");
            }
        });
        queren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dlgs.dismiss();
                if (timeTarget == 0) {
                    ks_hos = shijian.getCurrentHour();
                    ks_mit = shijian.getCurrentMinute();
                    // Exactly one of the four branches matches and zero-pads each part below 10,
                    // so 9 and 5 give "09:05" and 14 and 5 give "14:05"; the same scheme recurs in
                    // baojing and nofityUpdate.
                    if (ks_hos < 10 & ks_mit < 10) {
                        tex_ks.setText("0" + ks_hos + ":0" + ks_mit);
                    }
                    if (ks_hos >= 10 & ks_mit < 10) {
                        tex_ks.setText(ks_hos + ":" + "0" + ks_mit);
                    }
                    if (ks_hos < 10 & ks_mit >= 10) {
                        tex_ks.setText("0" + ks_hos + ":" + ks_mit);
                    }
                    if (ks_hos >= 10 & ks_mit >= 10) {
                        tex_ks.setText(ks_hos + ":" + ks_mit);
                    }
                } else if (timeTarget == 1) {
                    js_hos = shijian.getCurrentHour();
                    js_mit = shijian.getCurrentMinute();
                    if (js_hos < 10 & js_mit < 10) {
                        tex_js.setText("0" + js_hos + ":0" + js_mit);
                    }
                    if (js_hos >= 10 & js_mit < 10) {
                        tex_js.setText(js_hos + ":" + "0" + js_mit);
                    }
                    if (js_hos < 10 & js_mit >= 10) {
                        tex_js.setText("0" + js_hos + ":" + js_mit);
                    }
                    if (js_hos >= 10 & js_mit >= 10) {
                        tex_js.setText(js_hos + ":" + js_mit);
                    }
                }

            }
        });
    }

    /**
     * Request code 1; shold is the snapped sitting progress, matched in nofityUpdate case 1.
     */
    private void jiuzuo() {
        UiUtils.showLoadDialog(this);
        NAction action = Config.getConfNAction();
        action.setUrl(ApiInterface.LOAD_PACKAGE_49);
        action.setRequestCode(1);
        action.put("shold", Integer.valueOf(timeSeekbar.getProgress()));
        requestAsynPost(action);
    }

    /**
     * Sends the window only when start is strictly before end on the same day. Equal times, or a
     * span over midnight such as 22:00 to 06:00, show a message and send nothing.
     */
    private void baojing() {
        if ((ks_hos < js_hos) || ((ks_hos == js_hos) && (ks_mit < js_mit))) {
            UiUtils.showLoadDialog(this);
            NAction action = Config.getConfNAction();
            action.setUrl(ApiInterface.LOAD_PACKAGE_101);
            action.setRequestCode(3);
            // Times are sent as hhmmss with seconds fixed at "00": 6:30 gives "063000" and 14:05
            // gives "140500", the form onCreate later splits back into hours and minutes.
            if (ks_hos < 10 & ks_mit < 10) {
                action.put("start_time", "0" + ks_hos + "0" + ks_mit + "00");
            }
            if (ks_hos >= 10 & ks_mit < 10) {
                action.put("start_time", ks_hos + "0" + ks_mit + "00");
            }
            if (ks_hos < 10 & ks_mit >= 10) {
                action.put("start_time", "0" + ks_hos + ks_mit + "00");
            }
            if (ks_hos >= 10 & ks_mit >= 10) {
                action.put("start_time", ks_hos + "" + ks_mit + "00");
            }
            if (js_hos < 10 & js_mit < 10) {
                action.put("end_time", "0" + js_hos + "0" + js_mit + "00");
            }
            if (js_hos >= 10 & js_mit < 10) {
                action.put("end_time", js_hos + "0" + js_mit + "00");
            }
            if (js_hos < 10 & js_mit >= 10) {
                action.put("end_time", "0" + js_hos + js_mit + "00");
            }
            if (js_hos >= 10 & js_mit >= 10) {
                action.put("end_time", js_hos + "" + js_mit + "00");
            }
            requestAsynPost(action);

        } else {
            UiUtils.shortM("开始时间需小于结束时间");
            return;
        }
    }

    /**
     * Every case first shows bean.msg, and only status 1 changes ren and saves it;
     * super.nofityUpdate runs afterwards for every code, including unknown ones.
     */
    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                UiUtils.shortM(bean.msg);
                if (bean.status == 1) {
                    // The stored limit is read from the seekbar when the answer arrives, not from
                    // the value that was sent.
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
                    // Rebuilds the same hhmmss strings that baojing sent, so the stored window
                    // matches the request, and then closes the screen.
                    if (ks_hos < 10 & ks_mit < 10) {
                        ren.low_powe_time.s = "0" + ks_hos + "0" + ks_mit + "00";
                    }
                    if (ks_hos >= 10 & ks_mit < 10) {
                        ren.low_powe_time.s = ks_hos + "0" + ks_mit + "00";
                    }
                    if (ks_hos < 10 & ks_mit >= 10) {
                        ren.low_powe_time.s = "0" + ks_hos + ks_mit + "00";
                    }
                    if (ks_hos >= 10 & ks_mit >= 10) {
                        ren.low_powe_time.s = ks_hos + "" + ks_mit + "00";
                    }
                    if (js_hos < 10 & js_mit < 10) {
                        ren.low_powe_time.e = "0" + js_hos + "0" + js_mit + "00";
                    }
                    if (js_hos >= 10 & js_mit < 10) {
                        ren.low_powe_time.e = js_hos + "0" + js_mit + "00";
                    }
                    if (js_hos < 10 & js_mit >= 10) {
                        ren.low_powe_time.e = "0" + js_hos + js_mit + "00";
                    }
                    if (js_hos >= 10 & js_mit >= 10) {
                        ren.low_powe_time.e = js_hos + "" + js_mit + "00";
                    }
                    Config.updateDeviceInfo(this, ren);
                    this.finish();
                }
                break;
            case 4:
                UiUtils.shortM(bean.msg);
                if (bean.status == 1) {
                    // On success the labels show the raw typed strings, unlike onCreate, which
                    // shows them parsed through Utils.valueOf.
                    fazhisz_tex1_xl.setText(heartRateMin);
                    fazhisz_tex2_xl.setText(heartRateMax);
                    ren.limit_heart_rate.s = heartRateMin;
                    ren.limit_heart_rate.e = heartRateMax;
                    Config.updateDeviceInfo(this, ren);
                }
                break;
            default:
                break;
        }
        super.nofityUpdate(requestCode, bean);
    }


}
