package com.obritor.adapter;

import android.content.Context;
import android.view.View;

import com.obritor.shengminghuan.R;
import com.obritor.shop.ServerTimeAct;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.utils.SpecialCalendar.DayBean;

import java.util.List;

/**
 * One month grid of ServerTimeAct: blank cells (day 0), then the days. Days from today to one
 * month ahead can be booked; booked days show their count, and in batch mode the days from
 * startDay to endDay are highlighted.
 */
public class CalendarAdapter extends ViewHolderAdapter<DayBean> {
    /**
     * In batch mode, startDay is set by the first pick and endDay by the second; setMode clears
     * both.
     */
    public boolean isMulitMode = false;
    public DayBean startDay, endDay;
    public int mainColor, text3Color;
    int text2Color, whiteColor;
    /** The screen that books: its checkAppoint and getNum decide how a day looks. */
    ServerTimeAct act;

    public CalendarAdapter(Context mContext, List<DayBean> mData) {
        super(mContext, mData, R.layout.item_calendar);
        // The context must be a ServerTimeAct; any other context fails this cast.
        act = (ServerTimeAct) mContext;
        mainColor = mContext.getResources().getColor(R.color.main);
        text3Color = mContext.getResources().getColor(R.color.text3);
        text2Color = mContext.getResources().getColor(R.color.text2);
        whiteColor = mContext.getResources().getColor(R.color.white);
    }

    /**
     * Switches batch mode on or off; either way the range starts empty.
     */
    public void setMode(boolean isMulitMode) {
        this.isMulitMode = isMulitMode;
        startDay = endDay = null;
        notifyDataSetChanged();
    }

    @Override
    public void fillView(ViewHodler holder, DayBean mItem, int position) {
        View cell = holder.getmConvertView();
        // Blank cells clear their background too, because a recycled cell may still carry a range
        // highlight.
        if (mItem.day == 0) {
            holder.setText(R.id.day, "");
            holder.setText(R.id.num, "");
            cell.setBackgroundResource(0);
            return;
        }
        holder.setText(R.id.day, String.valueOf(mItem.day));
        // Booking counts are looked up by the day's toString, so that text must match the keys the
        // screen uses.
        int num = act.getNum(mItem.toString());
        holder.setText(R.id.num, num == 0 ? "" : num + "次");
        boolean inRange = false;
        if (isMulitMode && startDay != null) {
            // min and max order the two ends, so the end may be picked before the start. For
            // example, a start of 12 and an end of 5 highlights 5 through 12, both included.
            DayBean from = DayBean.min(startDay, endDay), to = DayBean.max(startDay, endDay);
            inRange = mItem.compareTo(from) >= 0 && mItem.compareTo(to) <= 0;
        }
        if (inRange) {
            // The start and end days are filled, the days between them tinted.
            boolean edge = mItem.equals(startDay) || mItem.equals(endDay);
            cell.setBackgroundResource(edge ? R.drawable.screens_cal_sel : R.drawable.screens_cal_range);
            holder.setTextColor(R.id.day, edge ? whiteColor : mainColor);
            holder.setTextColor(R.id.num, edge ? whiteColor : mainColor);
        } else {
            // The background is reset because a recycled cell may still carry a range highlight.
            cell.setBackgroundResource(0);
            // Days checkAppoint rejects are greyed, booked days take the main colour, and the rest
            // take text2.
            holder.setTextColor(R.id.day, !act.checkAppoint(mItem) ? text3Color : num > 0 ? mainColor : text2Color);
            holder.setTextColor(R.id.num, mainColor);
        }
    }
}
