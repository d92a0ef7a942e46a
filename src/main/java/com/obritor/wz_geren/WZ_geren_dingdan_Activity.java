/*
 * Order screen with two tabs that swap a service-order fragment and a product-order fragment into
 * R.id.fragmentview, and it opens on the service tab. The two underline views mark which tab is
 * active.
 */
package com.obritor.wz_geren;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.uibase.BaseActivity;

@ViewInject(R.layout.ui_wz_geren_dingdan)
public class WZ_geren_dingdan_Activity extends BaseActivity {
    @ViewInject(value = R.id.back_area, click = "guanbi")
    RelativeLayout back_area;

    @ViewInject(value = R.id.chanpin, click = "chanpin")
    TextView chanpin;
    @ViewInject(value = R.id.fuwu, click = "fuwu")
    TextView fuwu;
    @ViewInject(R.id.line1)
    View line1;
    @ViewInject(R.id.line2)
    View line2;

    // 关闭back_area
    public void guanbi() {
        this.finish();
    }

    public void fuwu() {
        // The service tab shows line1 and hides line2, and chanpin does the reverse, so only one
        // underline is visible at a time.
        turnToFragment(WZ_geren_dingdanfw_Fragment.class);
        line1.setVisibility(View.VISIBLE);
        line2.setVisibility(View.INVISIBLE);
    }

    // 产品
    public void chanpin() {
        line2.setVisibility(View.VISIBLE);
        line1.setVisibility(View.INVISIBLE);
        turnToFragment(WZ_geren_dingdancp_Fragment.class);
    }

    @Override
    public void initView() {
        fuwu();
    }

    /**
     * Fixes the container to R.id.fragmentview so the tab handlers only pass the fragment class.
     */
    public void turnToFragment(Class<? extends Fragment> toFragmentClass) {
        turnToFragment(toFragmentClass, R.id.fragmentview);
    }
}
