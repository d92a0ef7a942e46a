/*
 * Shows the device settings screen: a medication-reminder summary with an on/off toggle, rows that
 * open other settings screens, a power-off confirmation dialog, and a geofence entry gated by a
 * device flag. Device data comes from Config.getDeviceInfo as a PeidaiRen and is reloaded in
 * onResume, so changes made in the opened screens show on return. The toggle sends a request with
 * code 2 and the power-off dialog sends one with code 1, both through requestAsynPost.
 * nofityUpdate handles each reply and saves the reminder flag back through Config.updateDeviceInfo
 * only when the reply status is 1.
 */
package com.obritor.sheb;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.PeidaiRen;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.UiUtils;

public class Sheb_shezhi_activity extends BaseActivity implements View.OnClickListener{
    PeidaiRen ren;
    /**
     * Reminder on/off value sent as parameter f: "1" means on and "0" means off. It is taken from
     * the stored device info in onCreate and written back to that record only after a successful
     * reply.
     */
    String remindFlag;
    /**
     * Summary built in onResume from the prefix "重复" plus one character per enabled weekday. If it
     * still equals the bare prefix, no repeat day is enabled.
     */
    String repeatDaysText;
    @ViewInject(value = R.id.sb_tex1_cy)
    TextView sb_tex1_cy;
    @ViewInject(value = R.id.sb_tex2_cy)
    TextView sb_tex2_cy;
    @ViewInject(value = R.id.sb_tb_cy, click = "onClick")
    ToggleButton sb_tb_cy;
    @ViewInject(value = R.id.sb_lin_0, click = "onClick")
    LinearLayout sb_lin_0;
    @ViewInject(value = R.id.sb_lin_1, click = "onClick")
    LinearLayout sb_lin_1;
    @ViewInject(value = R.id.sb_lin_2, click = "onClick")
    LinearLayout sb_lin_2;
    @ViewInject(value = R.id.sb_lin_3, click = "onClick")
    LinearLayout sb_lin_3;
    @ViewInject(value = R.id.sb_lin_4, click = "onClick")
    LinearLayout sb_lin_4;
    @ViewInject(value = R.id.sb_lin_5, click = "onClick")
    LinearLayout sb_lin_5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_sheb_shezhi);
        super.onCreate(savedInstanceState);
        ren = Config.getDeviceInfo(this);
        remindFlag = ren.remind.f;
        setTitle("设备设置");
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.sb_lin_0:
                intent = new Intent(this, Sheb_chiyao_activity.class);
                intent.putExtra("Bt", "吃药提醒");
                startActivity(intent);
                break;
            case R.id.sb_lin_1:
                intent = new Intent(this, Sheb_yuzhisz_activity.class);
                startActivity(intent);
                break;
            case R.id.sb_lin_2:
                intent = new Intent(this, Sheb_qinqinhm_activity.class);
                startActivity(intent);
                break;
            case R.id.sb_lin_3:
                intent = new Intent(this, Sheb_shujusc_activity.class);
                startActivity(intent);
                break;
            case R.id.sb_lin_4:

                // The geofence screen opens only when efence_switch is not "0". Otherwise a toast
                // is shown and no screen starts.
                if (ren.efence_switch.equals("0")) {
                    UiUtils.shortM("未开启该功能,请联系客服开启");
                    return;
                }
                intent = new Intent(this, Sheb_anquanwl_activity.class);
                startActivity(intent);
                break;
            case R.id.sb_lin_5:
                final AlertDialog dialog = new AlertDialog.Builder(this)
                        .create();
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.dimAmount = 0.0f;
                window.setGravity(Gravity.CENTER);
                window.setAttributes(lp);
                // The dialog is shown before its window content is replaced, because AlertDialog
                // builds its own content when shown. The custom layout and the lookups of its two
                // texts must therefore come after show. Outside taps and the back key do not close
                // it, so one of the two texts must be tapped.
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                window.setContentView(R.layout.dialog_end);

                TextView cacle_tex = (TextView) window
                        .findViewById(R.id.cacle_tex);
                TextView sure_tex = (TextView) window.findViewById(R.id.sure_tex);
                // Tapping cacle_tex sends the power-off request and closes the dialog, while
                // tapping sure_tex only closes it.
                cacle_tex.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanji();
                        dialog.dismiss();
                    }
                });
                sure_tex.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;


            case R.id.sb_tb_cy: //吃药提醒
                // By the time this runs, the click has already flipped the toggle, so isChecked is
                // the state the user asked for. Turning it on with no repeat day reverts the
                // toggle and opens the reminder editor instead of sending anything. For example,
                // remind.y "0000000" leads to the editor, while "0100000" sends f="1".
                if (sb_tb_cy.isChecked()) {
                    if (repeatDaysText.equals("重复")) {
                        sb_tb_cy.setChecked(false);
                        intent = new Intent(this, Sheb_chiyao_activity.class);
                        intent.putExtra("Bt", "吃药提醒");
                        startActivity(intent);
                    } else {
                        remindFlag = "1";
                        wanc();
                    }
                } else {
                    remindFlag = "0";
                    wanc();
                }
                break;


            default:
                break;
        }
    }

    /**
     * Posts the power-off request under code 1 with no parameters; the reply is only shown as a
     * toast.
     */
    private void guanji() {
        UiUtils.showLoadDialog(this);
        NAction action = Config.getConfNAction();
        action.setUrl(ApiInterface.LOAD_PACKAGE_20);// 关机
        action.setRequestCode(1);
        requestAsynPost(action);
    }


    /**
     * Shows the loading dialog, then posts the current remindFlag as parameter f under request
     * code 2.
     */
    private void wanc() {
        UiUtils.showLoadDialog(this);
        NAction action = Config.getConfNAction();
        action.setUrl(ApiInterface.LOAD_PACKAGE_18);// 修改提醒
        action.setRequestCode(2);
        action.put("f", remindFlag);
        requestAsynPost(action);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean vo) {
        switch (requestCode) {
            case 1:
                UiUtils.shortM(vo.msg);
                if (vo.status == 1) {

                }

                break;
            case 2:
                UiUtils.shortM(vo.msg);
                if (vo.status == 1) {
                    ren.remind.f = remindFlag;
                    Config.updateDeviceInfo(this, ren);
                }
                break;
            default:
                break;
        }
        super.nofityUpdate(requestCode, vo);
    }

    @Override
    protected void onResume() {
        // Rebuilds the reminder views from freshly loaded device info each time the screen comes
        // to the front. remind.t needs at least four characters, hour then minute: "0830" shows as
        // "08:30". remind.y needs at least seven characters, Sunday first: "1000001" gives "重复日六".
        repeatDaysText = "重复";
        ren = Config.getDeviceInfo(this);
        sb_tex1_cy.setText(ren.remind.t.substring(0, 2).trim() + ":" + ren.remind.t.substring(2, 4).trim());
        if (ren.remind.y.substring(0, 1).trim().equals("1")) {
            repeatDaysText = repeatDaysText + "日";
        }
        if (ren.remind.y.substring(1, 2).trim().equals("1")) {
            repeatDaysText = repeatDaysText + "一";
        }
        if (ren.remind.y.substring(2, 3).trim().equals("1")) {
            repeatDaysText = repeatDaysText + "二";
        }
        if (ren.remind.y.substring(3, 4).trim().equals("1")) {
            repeatDaysText = repeatDaysText + "三";
        }
        if (ren.remind.y.substring(4, 5).trim().equals("1")) {
            repeatDaysText = repeatDaysText + "四";
        }
        if (ren.remind.y.substring(5, 6).trim().equals("1")) {
            repeatDaysText = repeatDaysText + "五";
        }
        if (ren.remind.y.substring(6, 7).trim().equals("1")) {
            repeatDaysText = repeatDaysText + "六";
        }
        sb_tex2_cy.setText(repeatDaysText);
        // The toggle follows the stored flag, and only "1" counts as on.
        if (ren.remind.f.equals("1")) {
            sb_tb_cy.setChecked(true);
        } else {
            sb_tb_cy.setChecked(false);
        }
        super.onResume();
    }
}
