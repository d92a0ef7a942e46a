/*
 * Tracks a multi-selection whose state lives in each item's own select flag, so it follows the
 * data list rather than the adapter. Toggling one item or setting all items redraws the list. The
 * query methods walk every position to build an argument string, sum the price, or check for full
 * selection. The adapter registers itself as its own child-click listener.
 */
package com.obritor.adapter;

import android.content.Context;

import com.obritor.bean.ShopCarItem;
import com.obritor.support.adapter.ComplexEventAdapter;

import java.math.BigDecimal;
import java.util.List;

public abstract class ShopCarAdapter<T extends ShopCarItem> extends ComplexEventAdapter<T> implements
        ComplexEventAdapter.OnItemChildClickListener<T> {

    public ShopCarAdapter(Context mContext, List<T> mData, int layoutId) {
        super(mContext, mData, layoutId);
        addOnItemChildClickListener(this);
    }

    public boolean isSelect(int position) {
        return this.getItem(position).isSelect();
    }

    public void select(int position) {
        boolean isSelect = isSelect(position);
        this.getItem(position).setSelect(!isSelect);
        notifyDataSetChanged();
    }

    public void selects(boolean isSelect) {
        for (T t : mData) {
            t.setSelect(isSelect);
        }
        notifyDataSetChanged();
    }

    /**
     * Joins the generateArg of each selected item with commas and drops the trailing one, so args
     * a and b give a,b and no selection gives an empty buffer.
     */
    public StringBuffer createSelecIds() {
        StringBuffer sb = new StringBuffer();
        if (getCount() == 0)
            return sb;
        for (int i = 0; i < this.getCount(); i++) {
            if (isSelect(i))
                sb.append(mData.get(i).generateArg()).append(',');
        }
        if (sb.length() != 0)
            sb.deleteCharAt(sb.length() - 1);
        return sb;
    }

    // Returns {number of selected items, total price of the selected items}
    public float[] calculateTotal() {
        // Counts selected lines, not units: num 2 at 1.5 plus num 1 at 3 gives {2, 6.0}.
        BigDecimal total = new BigDecimal(0);
        int nums = 0;
        for (int i = 0; i < this.getCount(); i++) {
            if (isSelect(i)) {
                int num = this.getItem(i).getNum();
                float price = this.getItem(i).getPrice();
                total = total.add(new BigDecimal(num).multiply(new BigDecimal(price)));
                nums++;
            }
        }
        return new float[]{nums, total.floatValue()};
    }

    public boolean isAllSelect() {
        for (int i = 0; i < this.getCount(); i++) {
            if (!isSelect(i))
                return false;
        }
        // An empty list counts as not all selected.
        return getCount() != 0;
    }

}
