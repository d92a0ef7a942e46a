/*
 * Titles the page and shows one of three statistics fragments, chosen by the intent's "type"
 * extra: 0 heart rate, 1 track, 2 step data.
 */
package com.obritor.datapage;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.ui.widget.PopList;

@ViewInject(R.layout.ui_tongji)
public class TongjiAct extends BaseActivity {

    @ViewInject(R.id.titlebarTxt)
    TextView titlebarTxt;

    @ViewInject(R.id.author)
    View author;
    PopList popList = null;

    int home_type = 0;
    /**
     * Titles indexed by home_type; a type outside 0 to 2 throws in homeTab's lookup before any
     * fragment is shown.
     */
    String listData[] = new String[]{"  历史心率  ", "  历史轨迹  ", "  计步数据  "};

    @Override
    protected void initView() {

        home_type = getIntent().getIntExtra("type", 0);
        homeTab();
        setStatusBarTintColor(getColors(R.color.main));
    }

    public void homeTab() {

        setTitle(listData[home_type]);

        if (home_type == 0) {

            turnToFragment(TongjiHeart.class);

        } else if (home_type == 1) {

            turnToFragment(TongJiTrackFrag.class);

        } else if (home_type == 2) {

            turnToFragment(TongjiWalk.class);
        }

    }

    public void turnToFragment(Class<? extends Fragment> toFragmentClass) {
        // Every fragment chosen by homeTab goes into the fragmentview container.
        turnToFragment(toFragmentClass, R.id.fragmentview);
    }
}
