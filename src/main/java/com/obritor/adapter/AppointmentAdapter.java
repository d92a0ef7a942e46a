package com.obritor.adapter;

import android.content.Context;
import android.view.View;

import com.obritor.bean.Appointment;
import com.obritor.shengminghuan.R;
import com.obritor.support.adapter.ComplexEventAdapter;
import com.obritor.support.adapter.ViewHodler;

import java.util.List;

/**
 * The booked service days of ServerTimeAct: one row per appointment with its date, time and
 * remark, a check box for the bulk edits and a delete button that removes the row itself.
 */
public class AppointmentAdapter extends ComplexEventAdapter<Appointment> implements
        ComplexEventAdapter.OnItemChildClickListener<Appointment> {

    /**
     * All four children report clicks. This adapter handles check and delete itself; time and
     * remark are left to the screen's listener.
     */
    public AppointmentAdapter(Context mContext, List<Appointment> mData) {
        super(mContext, mData, R.layout.item_appointment);
        addClickListener(R.id.check, R.id.time, R.id.remark, R.id.delete);
        // Registered first, so the row is gone before the screen's own listener runs.
        addOnItemChildClickListener(this);
    }

    @Override
    public void fillView(ViewHodler holder, Appointment mItem, int position) {
        holder.setCheck(R.id.check, mItem.isSelect());
        holder.setText(R.id.date, mItem.date);
        holder.setText(R.id.price, "¥" + mItem.price);
        // A row without a time shows the "选择时间" prompt.
        holder.setText(R.id.time, mItem.getTime() == null ? "选择时间" : mItem.getTime());
        // A null or empty remark shows the "添加备注" prompt.
        holder.setText(R.id.remark, mItem.getRemark() == null || mItem.getRemark().length() == 0 ? "添加备注" : mItem.getRemark());
    }

    @Override
    public void onItemChildClick(int position, List<Appointment> data, Appointment mItem, View v) {
        switch (v.getId()) {
            case R.id.check:
                mItem.setSelect(!mItem.isSelect());
                notifyDataSetChanged();
                break;
            case R.id.delete:
                // By position: Appointment.equals compares only the date, and a day may be booked twice.
                data.remove(position);
                notifyDataSetChanged();
                break;
        }
    }

    /**
     * Counts the checked rows over the whole list, not just the visible ones.
     */
    public int getSelNum() {
        int num = 0;
        for (Appointment app : mData) {
            if (app.isSelect())
                num++;
        }
        return num;
    }

    /**
     * False for an empty list, so "select all" is not shown checked with no rows.
     */
    public boolean isAllSelect() {
        return !mData.isEmpty() && getSelNum() == mData.size();
    }

    /**
     * Checks or unchecks every row, as "select all" does.
     */
    public void selects(boolean isSelect) {
        for (Appointment app : mData) {
            app.setSelect(isSelect);
        }
        notifyDataSetChanged();
    }
}
