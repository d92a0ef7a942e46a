/*
 * Lets the user view and change how often the device uploads heart-rate, position and step-count
 * data, each shown as a minute interval in its own row. Tapping a row opens a NumberPicker dialog
 * whose range runs from a device minimum to 300. Confirming posts the chosen value under request
 * code 1, 2 or 3. The chosen value lives in the shared field newval, which is set when the dialog
 * opens and on every picker change. When the reply status is 1, nofityUpdate writes that same
 * field into the stored device info and the row text.
 */
package com.obritor.sheb;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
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

public class Sheb_shujusc2_activity extends BaseActivity implements View.OnClickListener, NumberPicker.OnValueChangeListener,
        NumberPicker.OnScrollListener, NumberPicker.Formatter {
    PeidaiRen ren;
    /**
     * Row last tapped: 0 is heart rate, 1 is position and 2 is step count.
     */
    int selectedType;

    @ViewInject(value = R.id.xl_sz)
    TextView xl_sz;
    @ViewInject(value = R.id.shangchuan_tex_xl)
    TextView shangchuan_tex_xl;
    @ViewInject(value = R.id.shangchuan_tex_dw)
    TextView shangchuan_tex_dw;
    @ViewInject(value = R.id.shangchuan_tex_jb)
    TextView shangchuan_tex_jb;
    @ViewInject(value = R.id.shangchuan_lin_xl, click = "onClick")
    LinearLayout shangchuan_lin_xl;
    @ViewInject(value = R.id.shangchuan_lin_dw, click = "onClick")
    LinearLayout shangchuan_lin_dw;
    @ViewInject(value = R.id.shangchuan_lin_jb, click = "onClick")
    LinearLayout shangchuan_lin_jb;
    /**
     * Interval chosen in the open dialog. The reply handler reads this field again, so the saved
     * value is whatever it holds when the reply arrives.
     */
    int newval = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_sheb_shujusc);
        super.onCreate(savedInstanceState);
        setTitle("数据上传间隔设置");
        twosz();
        Drawable drawable = getResources().getDrawable(R.drawable.hui_fanhuijian);
        // setCompoundDrawables draws nothing unless bounds are set, so the bounds are first set to
        // the drawable's minimum size. The same drawable instance is shared by all three rows.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        shangchuan_tex_xl.setCompoundDrawables(null, null, drawable, null);
        shangchuan_tex_dw.setCompoundDrawables(null, null, drawable, null);
        shangchuan_tex_jb.setCompoundDrawables(null, null, drawable, null);
        xl_sz.setText("可查看和设置心率及定位等数据上传的周期");
        ren = Config.getDeviceInfo(this);
        Log.i("Tag", ren.heart_rate_report + "," + ren.postion_report);
        shangchuan_tex_xl.setText("每隔" + ren.heart_rate_report + "分钟");
        shangchuan_tex_dw.setText("每隔" + ren.postion_report + "分钟");
        // The step interval is read through ren.setting, while the other two are plain fields on
        // ren.
        shangchuan_tex_jb.setText("每隔" + ren.setting.getSTEPUPLOAD() + "分钟");
    }

    void twosz() {
        // Hands the ids of the step row, its text, and the x1_jb and x2_jb views to
        // UiUtils.visibleView, after the layout has been set.
        UiUtils.visibleView(that, R.id.shangchuan_lin_jb, R.id.shangchuan_tex_jb, R.id.x1_jb, R.id.x2_jb);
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



            case R.id.shangchuan_lin_jb:
                selectedType = 2;
                shangchuan(selectedType);
                break;
            default:
                break;
        }
    }

    public void shangchuan(int requestedType) {
        // Copied to a final local so the confirm listener acts on the row that opened this dialog,
        // even if selectedType changes later.
        final int type = requestedType;
        final AlertDialog dlgs = new AlertDialog.Builder(this).create();
        Window windows = dlgs.getWindow();
        WindowManager.LayoutParams lps = windows.getAttributes();
        lps.dimAmount = 0.0f;
        windows.setGravity(Gravity.CENTER);
        windows.setAttributes(lps);
        // The dialog is shown before its content is replaced, since AlertDialog installs its own
        // content on show. Tapping outside or pressing back closes it without sending anything.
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
        // The range runs from the device minimum up to 300, and the step row reuses track_load_min
        // as its minimum. Stored strings go through Integer.valueOf, so a non-numeric value throws
        // here. For example, heart_load_min "5" and heart_rate_report "30" give a range of 5..300
        // starting at 30, with newval set to 30.
        shangchuan_np.setMaxValue(300);

        if (type == 0) {
            shangchuan_np.setMinValue(Integer.valueOf(ren.heart_load_min));
            newval = Integer.valueOf(ren.heart_rate_report);
        } else if (type == 1) {
            shangchuan_np.setMinValue(Integer.valueOf(ren.track_load_min));
            newval = Integer.valueOf(ren.postion_report);
        } else if (type == 2) {
            shangchuan_np.setMinValue(Integer.valueOf(ren.track_load_min));
            newval = Integer.valueOf(ren.setting.getSTEPUPLOAD());
        }
        shangchuan_np.setValue(newval);
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgs.dismiss();
            }
        });
        // Confirm sends newval, which holds the opened value unless the picker was moved. For
        // example, scrolling from 30 to 45 makes onValueChange set newval to 45, and xinlv then
        // posts gap=45.
        queren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgs.dismiss();
                if (type == 0) {
                    xinlv();
                } else if (type == 1) {
                    weizhi();
                } else if (type == 2) {
                    jibu();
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
        // Keeps newval in step with the picker so that confirm sends the value on screen.
        newval = newVal;
    }

    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {
        // None of the three scroll states triggers any work.
        switch (scrollState) {
            case NumberPicker.OnScrollListener.SCROLL_STATE_FLING:

                break;
            case NumberPicker.OnScrollListener.SCROLL_STATE_IDLE:

                break;
            case NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

                break;
        }
    }

    /**
     * The heart-rate interval goes as parameter gap under code 1. The step interval also uses gap,
     * under code 3, while position uses round, under code 2.
     */
    private void xinlv() {
        UiUtils.showLoadDialog(this);
        NAction action = Config.getConfNAction();
        action.setUrl(ApiInterface.LOAD_45);// 修改心率上传间隔
        action.setRequestCode(1);
        action.put("gap", newval);
        requestAsynPost(action);
    }

    private void weizhi() {
        UiUtils.showLoadDialog(this);
        NAction action = Config.getConfNAction();
        action.setUrl(ApiInterface.LOAD_715);// 修改手表定位间隔
        action.setRequestCode(2);
        action.put("round", newval);
        requestAsynPost(action);
    }

    private void jibu() {
        UiUtils.showLoadDialog(this);
        NAction action = Config.getConfNAction();
        action.setUrl(ApiInterface.LOAD_22);// 修改计步上传间隔
        action.setRequestCode(3);
        action.put("gap", newval);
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
            case 3:
                UiUtils.shortM(vo.msg);
                if (vo.status == 1) {
                    ren.setting.setSTEPUPLOAD(newval + "");
                    Config.updateDeviceInfo(this, ren);
                    shangchuan_tex_jb.setText("每隔" + newval + "分钟");
                }
                break;
            default:
                break;
        }
        super.nofityUpdate(requestCode, vo);
    }
}
