/*
 * Backs a grid with single selection. The constructor makes the adapter the grid's item click
 * listener. A tap or a select call stores the position and redraws, and fillView gives only that
 * position the highlighted background.
 */
package com.obritor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obritor.shengminghuan.R;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;

import java.util.List;

public class MoneyAdapter extends ViewHolderAdapter implements AdapterView.OnItemClickListener {

    /**
     * Starts at 0, so the first cell is highlighted before any click.
     */
    int selected = 0;
    GridView gv;

    public MoneyAdapter(Context mContext, List mData, GridView gv) {
        super(mContext, mData, R.layout.person_savemoney_item);
        this.gv = gv;
        gv.setOnItemClickListener(this);
    }

    public int getSelectedPosition() {
        return selected;
    }

    public void select(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public void fillView(ViewHodler holder, Object mItem, int position) {
        // Only Integer items get an image, passed as a resource id for the img view.
        if (mItem instanceof Integer) {
            holder.setImageResourse(R.id.img, (Integer) mItem);
        }
        if (selected == position) {
            holder.getmConvertView().setBackgroundResource(R.drawable.person_loan_interestrate_listbg);
        } else {
            holder.getmConvertView().setBackgroundResource(R.drawable.shap_main_color_border);
        }
    }
}
