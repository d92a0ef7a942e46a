/*
 * Adds, edits or deletes one alarm entry in the device's reminder list, each entry a string
 * "HH:MM-enabled-repeat-weekflags" such as "07:30-1-1-1111111". The "Type" extra picks the mode:
 * "1" loads the entry at index "Re" into the time picker and the seven day checkboxes, while "0"
 * starts from the current time with every day on. Checkbox clicks keep dayFlags in step, and the
 * picker listener keeps timeText zero-padded. The title-bar action rebuilds the entry in wanc or
 * bianj, and the delete dialog calls del; each posts a changed list to LOAD_83 with request code
 * 1, and nofityUpdate stores it only on status 1.
 */
package com.obritor.sheb;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.PeidaiRen;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.UiUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Sheb_naozhong2_activity extends BaseActivity implements OnClickListener {

    /**
     * The seven checkboxes map in order to characters 0 to 6 of the week string; the list screen
     * labels character 0 as 日 and character 6 as 六.
     */
    @ViewInject(value = R.id.chiyao_1, click = "onClick")
    CheckBox chiyao_1;
    @ViewInject(value = R.id.chiyao_2, click = "onClick")
    CheckBox chiyao_2;
    @ViewInject(value = R.id.chiyao_3, click = "onClick")
    CheckBox chiyao_3;
    @ViewInject(value = R.id.chiyao_4, click = "onClick")
    CheckBox chiyao_4;
    @ViewInject(value = R.id.chiyao_5, click = "onClick")
    CheckBox chiyao_5;
    @ViewInject(value = R.id.chiyao_6, click = "onClick")
    CheckBox chiyao_6;
    @ViewInject(value = R.id.chiyao_7, click = "onClick")
    CheckBox chiyao_7;

    @ViewInject(value = R.id.del_tv, click = "onClick")
    TextView del_tv;
    @ViewInject(R.id.shijian)
    TimePicker shijian;
    @ViewInject(R.id.rightText)
    TextView rightText;


    /**
     * Two-digit hour and minute text cut from an existing entry; set only in edit mode.
     */
    String hourText;
    String minuteText;
    /**
     * One "1" or "0" per weekday in checkbox order; overwritten from weekFlags in onCreate, then
     * by checkbox clicks, and joined back before each save.
     */
    String[] dayFlags = {"1", "1", "1", "1", "1", "1", "1"};
    String weekFlags = "";
    /**
     * Third field of the entry, carried through unchanged ("1" for a new alarm); the list screen
     * shows "不重复" when it is "0".
     */
    String repeatFlag = "";
    /**
     * HH:MM text written into the saved entry, e.g. hour 7 and minute 5 give "07:05".
     */
    String timeText;
    /**
     * Second field of the entry; this screen only copies it, and a new alarm starts enabled.
     */
    String enabled;
    /**
     * After a save is built, this holds the changed list that nofityUpdate writes back on success.
     */
    List<String> remind;
    PeidaiRen deviceInfo;
    /**
     * Kept in a field so the dialog's own button listeners can dismiss it.
     */
    Dialog dialog;
    /**
     * Position of the edited entry in the reminder list, taken from "Re"; used by bianj and del.
     */
    int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_sheb_chiyao);
        super.onCreate(savedInstanceState);

        deviceInfo = Config.getDeviceInfo(this);
        remind = deviceInfo.setting.getREMIND();
        shijian.setIs24HourView(true);
        //圆圈显示12小时   true24点
        if (getIntent().getStringExtra("Type").equals("1")) {//编辑

            UiUtils.visibleView(this, R.id.del_tv);
            index = getIntent().getIntExtra("Re", 0);

            // Splitting on "-" gives time, enabled, repeat and week fields; "08:05-1-1-0111110"
            // yields hour "08", minute "05", repeat "1" and weekFlags "0111110".
            String[] rem = remind.get(index).split("-");


            enabled = rem[1];
            weekFlags = rem[3];
            repeatFlag = rem[2];
            // The time field is read by fixed positions, so it must keep the two-digit "HH:MM"
            // shape; Integer.valueOf("08") gives 8.
            hourText = rem[0].substring(0, 2).trim();//00:00
            minuteText = rem[0].substring(3, 5).trim();
            shijian.setCurrentHour(Integer.valueOf(hourText));
            shijian.setCurrentMinute(Integer.valueOf(minuteText));

            timeText = hourText + ":" + minuteText;

        } else if (getIntent().getStringExtra("Type").equals("0")) {//添加闹钟

            // A new alarm is enabled, repeating and set for all seven days.
            enabled = "1";
            weekFlags = "1111111";
            repeatFlag = "1";
            Time t = new Time(); // 用Time 的方法
            t.setToNow(); // 获得当前时间
            int hour = t.hour;
            int minute = t.minute;
            shijian.setCurrentHour(hour);
            shijian.setCurrentMinute(minute);
            // Exactly one of the four checks matches, each padding a part under 10 with a leading
            // zero: 9:05 becomes "09:05", 14:30 stays "14:30".
            if (hour < 10 && minute < 10) {
                timeText = "0" + hour + ":" + "0" + minute;
            }
            if (hour >= 10 && minute < 10) {
                timeText = hour + ":" + "0" + minute;
            }
            if (hour < 10 && minute >= 10) {
                timeText = "0" + hour + ":" + minute;
            }
            if (hour >= 10 && minute >= 10) {
                timeText = hour + ":" + minute;
            }

        }
        // Copying each character into dayFlags means a save made without touching any checkbox
        // keeps the original days.
        for (int i = 0; i < weekFlags.length(); i++)
            dayFlags[i] = weekFlags.substring(i, i + 1).trim();


        if (weekFlags.substring(0, 1).trim().equals("1")) {
            chiyao_1.setChecked(true);
        } else {
            chiyao_1.setChecked(false);
        }
        if (weekFlags.substring(1, 2).trim().equals("1")) {
            chiyao_2.setChecked(true);
        } else {
            chiyao_2.setChecked(false);
        }
        if (weekFlags.substring(2, 3).trim().equals("1")) {
            chiyao_3.setChecked(true);
        } else {
            chiyao_3.setChecked(false);
        }
        if (weekFlags.substring(3, 4).trim().equals("1")) {
            chiyao_4.setChecked(true);
        } else {
            chiyao_4.setChecked(false);
        }
        if (weekFlags.substring(4, 5).trim().equals("1")) {
            chiyao_5.setChecked(true);
        } else {
            chiyao_5.setChecked(false);
        }
        if (weekFlags.substring(5, 6).trim().equals("1")) {
            chiyao_6.setChecked(true);
        } else {
            chiyao_6.setChecked(false);
        }
        if (weekFlags.substring(6, 7).trim().equals("1")) {
            chiyao_7.setChecked(true);
        } else {
            chiyao_7.setChecked(false);
        }

        // Updates timeText on every picker change with the same padding, so the saved time is
        // whatever the picker last showed.
        shijian.setOnTimeChangedListener(new OnTimeChangedListener() {
            public void onTimeChanged(TimePicker view, int hourOfDay,
                                      int minute) {
                if (hourOfDay < 10 && minute < 10) {
                    timeText = "0" + hourOfDay + ":" + "0" + minute;
                }
                if (hourOfDay >= 10 && minute < 10) {
                    timeText = hourOfDay + ":" + "0" + minute;
                }
                if (hourOfDay < 10 && minute >= 10) {
                    timeText = "0" + hourOfDay + ":" + minute;
                }
                if (hourOfDay >= 10 && minute >= 10) {
                    timeText = hourOfDay + ":" + minute;
                }
            }
        });

        setTitle(getIntent().getStringExtra("Bt"));
        rightText.setText("完成");
        // The title-bar action checks the same "Type" extra to choose between appending (wanc) and
        // replacing (bianj).
        setIcon2ClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getIntent().getStringExtra("Type").equals("0")) {
                    wanc();
                } else if (getIntent().getStringExtra("Type").equals("1")) {
                    bianj();
                }

            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each checkbox case copies the box's new state into its dayFlags slot.
            case R.id.chiyao_1:
                if (chiyao_1.isChecked()) {
                    dayFlags[0] = "1";
                } else {
                    dayFlags[0] = "0";
                }
                break;
            case R.id.chiyao_2:
                if (chiyao_2.isChecked()) {
                    dayFlags[1] = "1";
                } else {
                    dayFlags[1] = "0";
                }


                break;
            case R.id.chiyao_3:

                if (chiyao_3.isChecked()) {
                    dayFlags[2] = "1";
                } else {
                    dayFlags[2] = "0";
                }

                break;
            case R.id.chiyao_4:

                if (chiyao_4.isChecked()) {
                    dayFlags[3] = "1";
                } else {
                    dayFlags[3] = "0";
                }

                break;
            case R.id.chiyao_5:

                if (chiyao_5.isChecked()) {
                    dayFlags[4] = "1";
                } else {
                    dayFlags[4] = "0";
                }

                break;
            case R.id.chiyao_6:

                if (chiyao_6.isChecked()) {
                    dayFlags[5] = "1";
                } else {
                    dayFlags[5] = "0";
                }

                break;
            case R.id.chiyao_7:

                if (chiyao_7.isChecked()) {
                    dayFlags[6] = "1";
                } else {
                    dayFlags[6] = "0";
                }

                break;


            case R.id.del_tv:
                // Deletion only happens after the user confirms in this dialog.
                dialog = UiUtils.createDialog(this, true, "是否取消闹钟", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        del();
                        dialog.dismiss();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;

        }
    }

    /**
     * Joins the seven flags into weekFlags, e.g. flags 0,1,1,1,1,1,0 give "0111110", then builds
     * the entry from the current fields.
     */
    private void wanc() {
        weekFlags = "";
        for (int i = 0; i < dayFlags.length; i++)
            weekFlags += dayFlags[i];

        String re = timeText + "-" + enabled + "-" + repeatFlag + "-" + weekFlags;

        // An all-zero week is rejected with a toast and no request is sent.
        if (weekFlags.equals("0000000")) {

            UiUtils.shortM("闹钟周期至少设置一天");

        } else {
            // remind is a fresh copy of the saved list, modified before the request is sent. On
            // failure it is not written to device settings, and the next save starts again from them.
            remind = new ArrayList<String>(deviceInfo.setting.getREMIND());
            // The new entry goes to the end of the list.
            remind.add(re);

            Gson gson = new Gson();
            UiUtils.showLoadDialog(this);
            NAction action = Config.getConfNAction();
            action.setUrl(ApiInterface.LOAD_83);
            action.setRequestCode(1);
            action.put("remaid", gson.toJson(remind));
            requestAsynPost(action);
        }
    }

    /**
     * Removes the entry at index from a fresh copy of the stored list and posts the result; no day
     * check applies here.
     */
    private void del() {
        UiUtils.showLoadDialog(this);
        remind = new ArrayList<String>(deviceInfo.setting.getREMIND());
        remind.remove(index);
        Gson gson = new Gson();
        NAction action = Config.getConfNAction();
        action.setUrl(ApiInterface.LOAD_83);
        action.setRequestCode(1);
        action.put("remaid", gson.toJson(remind));
        requestAsynPost(action);
    }

    /**
     * Same steps as wanc, but the entry replaces the one at index so its place in the list is
     * kept.
     */
    private void bianj() {
        weekFlags = "";
        for (int i = 0; i < dayFlags.length; i++)
            weekFlags += dayFlags[i];

        String re = timeText + "-" + enabled + "-" + repeatFlag + "-" + weekFlags;
        if (weekFlags.equals("0000000")) {
            UiUtils.shortM("闹钟周期至少设置一天");
        } else {
            remind = new ArrayList<String>(deviceInfo.setting.getREMIND());
            remind.set(index, re);
            Gson gson = new Gson();
            UiUtils.showLoadDialog(this);
            NAction action = Config.getConfNAction();
            action.setUrl(ApiInterface.LOAD_83);
            action.setRequestCode(1);
            action.put("remaid", gson.toJson(remind));
            requestAsynPost(action);
        }
    }

    /**
     * The server message is always shown; on status 1 the posted list becomes the stored one and
     * the screen closes, while on any other status the screen stays open for another try.
     */
    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                UiUtils.shortM(bean.msg);

                if (bean.status == 1) {
                    deviceInfo.setting.setREMIND(remind);
                    Config.updateDeviceInfo(this, deviceInfo);
                    finish();
                }
                break;
        }
        super.nofityUpdate(requestCode, bean);

    }
}
