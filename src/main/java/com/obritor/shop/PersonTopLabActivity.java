/*
 * Hosts two tabs whose labels and fragment classes come from the intent. select swaps the fragment
 * into R.id.content and recolours the labels and underlines. onActivityResult forwards every
 * result to the fragments currently held.
 */
package com.obritor.shop;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.uibase.BaseActivity;

/**
 * Two tabs over two fragments, all from the extras: title, lab1/fragment1, lab2/fragment2 (the
 * fragment classes). The fragments read the other extras (order_no, pay_money) from the intent.
 */
@ViewInject(R.layout.ui_person_top_lab)
public class PersonTopLabActivity extends BaseActivity {
    @ViewInject(value = R.id.tab1, click = "tab")
    View tab1;
    @ViewInject(value = R.id.tab2, click = "tab")
    View tab2;
    @ViewInject(R.id.lab1)
    TextView lab1;
    @ViewInject(R.id.lab2)
    TextView lab2;
    @ViewInject(R.id.line1)
    View line1;
    @ViewInject(R.id.line2)
    View line2;

    @Override
    protected void initView() {
        setTitle(getIntent().getStringExtra("title"));
        lab1.setText(getIntent().getStringExtra("lab1"));
        lab2.setText(getIntent().getStringExtra("lab2"));
        // The first tab is always the one shown on open.
        select(0);
    }

    public void tab(View v) {
        // Any view other than tab1 selects the second tab.
        select(v == tab1 ? 0 : 1);
    }

    @SuppressWarnings("unchecked")
    public void select(int index) {
        // Index 0 reads the extra fragment1 and index 1 reads fragment2, so index must be 0 or 1.
        turnToFragment((Class<? extends Fragment>) getIntent().getSerializableExtra("fragment" + (index + 1)), R.id.content);
        int sel = getColors(R.color.main), def = getColors(R.color.text3);
        lab1.setTextColor(index == 0 ? sel : def);
        lab2.setTextColor(index == 1 ? sel : def);
        line1.setVisibility(index == 0 ? View.VISIBLE : View.INVISIBLE);
        line2.setVisibility(index == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first; then every non-null fragment gets the result whatever its request
        // code, so each fragment must ignore codes it did not start.
        super.onActivityResult(requestCode, resultCode, data);
        // Results of screens the fragments start through this activity go to the fragments.
        for (Fragment f : getSupportFragmentManager().getFragments())
            if (f != null)
                f.onActivityResult(requestCode, resultCode, data);
    }
}
