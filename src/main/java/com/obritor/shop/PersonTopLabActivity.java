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
 * fragment classes). The extras (order_no, pay_money, ...) go to both fragments as arguments.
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

    Fragment[] fragments = new Fragment[2];
    int current = -1;

    @Override
    protected void initView() {
        setTitle(getIntent().getStringExtra("title"));
        lab1.setText(getIntent().getStringExtra("lab1"));
        lab2.setText(getIntent().getStringExtra("lab2"));
        String[] keys = {"fragment1", "fragment2"};
        for (int i = 0; i < 2; i++) {
            try {
                fragments[i] = (Fragment) ((Class<?>) getIntent().getSerializableExtra(keys[i])).newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            fragments[i].setArguments(getIntent().getExtras());
        }
        getSupportFragmentManager().beginTransaction().add(R.id.content, fragments[0]).add(R.id.content, fragments[1])
                .hide(fragments[1]).commit();
        select(0);
    }

    public void tab(View v) {
        select(v == tab1 ? 0 : 1);
    }

    /**
     * Shows the fragment of the tab; the other one stays alive but hidden.
     */
    public void select(int index) {
        if (index == current)
            return;
        current = index;
        getSupportFragmentManager().beginTransaction().show(fragments[index]).hide(fragments[1 - index]).commitAllowingStateLoss();
        int sel = getColors(R.color.main), def = getColors(R.color.text3);
        lab1.setTextColor(index == 0 ? sel : def);
        lab2.setTextColor(index == 1 ? sel : def);
        findViewById(R.id.line1).setVisibility(index == 0 ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.line2).setVisibility(index == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of screens the fragments start through this activity go to both fragments.
        for (Fragment f : fragments)
            f.onActivityResult(requestCode, resultCode, data);
    }
}
