/*
 * Shows the heart-rate and position upload intervals in minutes, read once from the stored device
 * info in onCreate. It carries the same picker dialog and reply handling as the three-row screen,
 * with request codes 1 and 2 and different endpoints. onCreate turns clicking off on both rows
 * after filling in their text.
 */
package com.obritor.sheb;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.obritor.support.utils.UiUtils;

public class Sheb_shujusc_activity extends BaseActivity implements View.OnClickListener, NumberPicker.OnValueChangeListener,
        NumberPicker.OnScrollListener, NumberPicker.Formatter {
    PeidaiRen ren;
    /**
     * Row last tapped: 0 is heart rate and 1 is position.
     */
    int selectedType;
    @ViewInject(value = R.id.shangchuan_tex_xl)
    TextView shangchuan_tex_xl;
    @ViewInject(value = R.id.shangchuan_tex_dw)
    TextView shangchuan_tex_dw;
    @ViewInject(value = R.id.shangchuan_lin_xl, click = "onClick")
    LinearLayout shangchuan_lin_xl;
    @ViewInject(value = R.id.shangchuan_lin_dw, click = "onClick")
    LinearLayout shangchuan_lin_dw;
    /**
     * Interval chosen in the open dialog. nofityUpdate reads it again when the reply arrives to
     * decide what to store and show.
     */
    int newval = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_sheb_shujusc);
        super.onCreate(savedInstanceState);

        setTitle("数据上传间隔设置");
        ren = Config.getDeviceInfo(this);
        shangchuan_tex_xl.setText("每隔" + ren.heart_rate_report + "分钟");
        shangchuan_tex_dw.setText("每隔" + ren.postion_report + "分钟");

        // Clicks on both rows are turned off after their text is set.
        shangchuan_lin_xl.setClickable(false);
        shangchuan_lin_dw.setClickable(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shangchuan_lin_xl:
                selectedType = 0;
                shangchuan(selectedType);
                break;

            case R.id.shangchuan_lin_dw:
                selectedType = 1;
                shangchuan(selectedType);
                break;

            default:
                break;
        }
    }

    /**
     * Two-choice version of the picker dialog: type 0 is heart rate and type 1 is position. Any
     * other value leaves newval unchanged, and confirm then only closes the dialog.
     */
    public void shangchuan(int requestedType) {
        final int type = requestedType;
        final AlertDialog dlgs = new AlertDialog.Builder(this).create();
        Window windows = dlgs.getWindow();
        WindowManager.LayoutParams lps = windows.getAttributes();
        lps.dimAmount = 0.0f;
        windows.setGravity(Gravity.CENTER);
        windows.setAttributes(lps);
        // Content is replaced only after show, because AlertDialog installs its own content when
        // shown. Tapping outside or pressing back closes the dialog without a request.
        dlgs.show();
        dlgs.setCanceledOnTouchOutside(true);
        dlgs.setCancelable(true);
        windows.setContentView(R.layout.dialog_shangchuan);
        TextView quxiao = (TextView) windows.findViewById(R.id.quxiao);
        TextView queren = (TextView) windows.findViewById(R.id.queren);
        NumberPicker shangchuan_np = (NumberPicker) windows.findViewById(R.id.shangchuan_np);
        shangchuan_np.setFormatter(this);
        shangchuan_np.setOnValueChangedListener(this);
        shangchuan_np.setOnScrollListener(this);
        shangchuan_np.setMaxValue(300);

        // The minimum and starting value come from stored strings through Integer.valueOf. For
        // example, track_load_min "10" and postion_report "60" give a range of 10..300 starting at
        // 60.
        if (type == 0) {
            shangchuan_np.setMinValue(Integer.valueOf(ren.heart_load_min));
            newval = Integer.valueOf(ren.heart_rate_report);
        } else if (type == 1) {
            shangchuan_np.setMinValue(Integer.valueOf(ren.track_load_min));
            newval = Integer.valueOf(ren.postion_report);
        }
        shangchuan_np.setValue(newval);
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgs.dismiss();
            }
        });
        queren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgs.dismiss();
                if (type == 0) {
                    xinlv();
                } else if (type == 1) {
                    weizhi();
                }

            }
        });
    }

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
        // Tracks the picker so that confirm and the later reply use the value on screen.
        newval = newVal;
    }

    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {
        switch (scrollState) {
            case NumberPicker.OnScrollListener.SCROLL_STATE_FLING:

                break;
            case NumberPicker.OnScrollListener.SCROLL_STATE_IDLE:

                break;
            case NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

                break;
        }
    }

    private void xinlv() {
        UiUtils.showLoadDialog(this);
        NAction action = Config.getConfNAction();
        // Posts newval as gap under code 1. Position uses round under code 2, and the endpoints
        // here differ from those of the three-row screen.
        action.setUrl(ApiInterface.LOAD_PACKAGE_45);// 修改心率上传间隔
        action.setRequestCode(1);
        action.put("gap", newval);
        requestAsynPost(action);
    }

    private void weizhi() {
        UiUtils.showLoadDialog(this);
        NAction action = Config.getConfNAction();
        action.setUrl(ApiInterface.LOAD_PACKAGE_19);// 修改定位上传间隔
        action.setRequestCode(2);
        action.put("round", newval);
        requestAsynPost(action);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean vo) {
        switch (requestCode) {
            case 1:
                UiUtils.shortM(vo.msg);
                if (vo.status == 1) {
                    ren.heart_rate_report = newval + "";
                    Config.updateDeviceInfo(this, ren);
                    shangchuan_tex_xl.setText("每隔" + newval + "分钟");
                }
                break;
            case 2:
                UiUtils.shortM(vo.msg);
                if (vo.status == 1) {
                    ren.postion_report = newval + "";
                    Config.updateDeviceInfo(this, ren);
                    shangchuan_tex_dw.setText("每隔" + newval + "分钟");
                }
                break;

            default:
                break;
        }
        super.nofityUpdate(requestCode, vo);
    }
}
