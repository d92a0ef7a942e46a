/*
 * After-sales screen with two tabs, each showing a fragment in R.id.fragmentview: fuwu shows the
 * service fragment and chanpin the product one, and each moves the underline (line1 or line2) to
 * its own tab. initView opens the service tab first, and the back area closes the screen.
 */
package com.obritor.wz_geren;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.uibase.BaseActivity;

@ViewInject(R.layout.ui_wz_geren_shouhou)
public class WZ_geren_shouhou_Activity extends BaseActivity {
    @ViewInject(click = "guanbi", value = R.id.back_area)
    RelativeLayout back_area;
    @ViewInject(R.id.line1)
    View line1;
    @ViewInject(R.id.line2)
    View line2;
    @ViewInject(click = "fuwu", value = R.id.fuwu)
    TextView fuwu;
    @ViewInject(click = "chanpin", value = R.id.chanpin)
    TextView chanpin;

    public void guanbi() {
        finish();
    }

    public void fuwu() {
        turnToFragment(WZ_geren_shouhoufw_Fragment.class);
        line1.setVisibility(View.VISIBLE);
        line2.setVisibility(View.INVISIBLE);
    }

    public void chanpin() {
        line2.setVisibility(View.VISIBLE);
        line1.setVisibility(View.INVISIBLE);
        turnToFragment(WZ_geren_shouhoucp_Fragment.class);
    }

    @Override
    public void initView() {
        fuwu();
    }

    /**
     * 跳转到fragment
     */
    public void turnToFragment(Class<? extends Fragment> cls) {
        // Delegates to the base class's two-argument turnToFragment with this layout's container.
        turnToFragment(cls, R.id.fragmentview);
    }
}
