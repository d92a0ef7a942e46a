/*
 * Shows one of three device data pages (heart rate, track, work record) in the fragmentview
 * container, chosen by home_type. initView takes the starting home_type from the launching intent,
 * hides any fragments the manager already holds, and calls homeTab, which shows the matching
 * underline and fragment. switchPage is named as the click handler in the ViewInject annotations
 * of heartRate, location and record_work; it reads a new home_type from the clicked view's tag and
 * repeats homeTab. On each resume updateLeftView adjusts the work-record row to the default
 * device's version. The latest instance is kept in the static _MAIN between onCreate and
 * onDestroy.
 */
package com.obritor.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.obritor.base.Config;
import com.obritor.bean.PeidaiRen;
import com.obritor.datapage.HeartRate;
import com.obritor.datapage.TongjiAct;
import com.obritor.datapage.TrackFragment;
import com.obritor.datapage.WorkRecordFrag;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.Logger;
import com.obritor.support.utils.UiUtils;

import java.util.List;

@ViewInject(R.layout.ui_shebei_data)
public class SheBeiDataAct extends BaseActivity {
    /**
     * Set in onCreate and cleared in onDestroy, so getMainAct returns null before creation and
     * after destruction.
     */
    static SheBeiDataAct _MAIN;

    @ViewInject(R.id.author)
    View author;

    @ViewInject(R.id.back_icon)
    ImageView back_icon;

    @ViewInject(R.id.content)
    View content;

    @ViewInject(value = R.id.heartRate, click = "switchPage")
    View heartRate;

    @ViewInject(R.id.home_title)
    View home_title;

    @ViewInject(R.id.line1)
    View line1;

    @ViewInject(R.id.line2)
    View line2;

    @ViewInject(R.id.line3)
    View line3;

    @ViewInject(value = R.id.location, click = "switchPage")
    View location;
    int me_status_color;


    @ViewInject(value = R.id.record_work, click = "switchPage")
    View record_work;

    @ViewInject(R.id.record_work_lay)
    View record_work_lay;

    @ViewInject(R.id.statu_img)
    ImageView statu_img;

    @ViewInject(R.id.title)
    View title;
    int textSel = R.color.main;
    int textNoSel = R.color.text3;
    String[] listData = new String[]{"轨迹", "心率"};
    int home_type = 0;
    int num = 0;
    int[] status_imgs = new int[]{R.drawable.zhuangtai_o, R.drawable.zhuangtai_v, R.drawable.zhuangtai_x, R.drawable.zhuangtai_o};
    int currentClick = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.checkUpdate(this, null);
        _MAIN = this;
    }

    public static SheBeiDataAct getMainAct() {
        return _MAIN;
    }

    protected void initView() {
        // A missing extra gives 0, which homeTab maps to the heart-rate page.
        home_type = getIntent().getIntExtra("home_type", 0);
        this.me_status_color = Color.parseColor("#65af05");
        // Hide every fragment the manager already holds, such as ones restored with the activity,
        // so that only the page homeTab picks stays visible; commitAllowingStateLoss keeps the
        // hide from throwing if state was already saved.
        List<Fragment> fs = getSupportFragmentManager().getFragments();
        if (fs != null) {
            for (Fragment fragment : fs) {
                getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
            }
        }
        homeTab();
        setIcon2(R.drawable.ic_tongji);
        setIcon2ClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // home_type is read at click time, so the statistics screen gets the page chosen
                // by the latest switchPage.
                Intent intent = new Intent(SheBeiDataAct.this.that, TongjiAct.class);
                intent.putExtra("type", SheBeiDataAct.this.home_type);
                SheBeiDataAct.this.startActivity(intent);
            }
        });
    }

    protected void onDestroy() {
        super.onDestroy();
        _MAIN = null;
        Logger.E(SheBeiDataAct.class + "   销毁");
    }

    protected void onResume() {
        updateLeftView();
        super.onResume();
    }

    void updateLeftView() {
        // Nothing changes when there is no default device or its id is 0.
        PeidaiRen ren = Config.getDefautDeviceInfo(this.that);
        if (ren != null && ren.id != 0) {
            if (ren.getVersion() == 1) {
                // home_type 3 falls into homeTab's else branch, the work-record page, so a version
                // 1 device is moved to the page in the location view's tag before the row is
                // hidden.
                if (this.home_type == 3) {
                    switchPage(this.location);
                }
                this.record_work_lay.setVisibility(View.GONE);
            } else {
                this.record_work_lay.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void onPause() {
        super.onPause();
    }

    public void homeTab() {
        // 0 shows HeartRate with line1, 1 shows TrackFragment with line2, and any other value,
        // such as 2 or 3, shows WorkRecordFrag with line3; exactly one underline stays visible.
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
        // The tag goes through String.valueOf, so an Integer or a numeric String both work, for
        // example "1" gives TrackFragment; a view with no tag yields "null" and parseInt throws
        // NumberFormatException.
        this.home_type = Integer.parseInt(String.valueOf(view.getTag()));
        homeTab();
    }

    public void turnToFragment(Class<? extends Fragment> toFragmentClass) {
        // Every page here shares the R.id.fragmentview container.
        turnToFragment(toFragmentClass, R.id.fragmentview);
    }
}
