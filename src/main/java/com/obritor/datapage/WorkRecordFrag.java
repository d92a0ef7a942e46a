/*
 * Draws one bar chart of steps in half-hour slots from today's midnight, and shows totals of
 * steps, distance and calories for the day. queryWalkForPeriod rebuilds the chart with one
 * walk-table query per slot and then calls tongjiCal with a window for the day, which sums the
 * walkcal table. It runs in initView, in onResume, and on each WALK_ or WALK_CAL notification from
 * DataSync. The two registrations made in initView are removed in onDestroyView.
 */
package com.obritor.datapage;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.widget.TextView;

import com.obritor.base.Config;
import com.obritor.base.DataSync;
import com.obritor.base.MyDB;
import com.obritor.bean.WalkCal;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.uibase.BaseFragment;
import com.obritor.support.utils.DateUtil;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.Logger;
import com.db.chart.model.Bar;
import com.db.chart.model.BarSet;
import com.db.chart.view.BarChartView;
import com.db.chart.view.XController;
import com.db.chart.view.YController;
import com.db.chart.view.animation.AnimationSets;
import com.db.orm.dao.AbDBDaoImpl;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

@ViewInject(R.layout.ui_work_record)
public class WorkRecordFrag extends BaseFragment implements DataSync.NotifyListener {
    @ViewInject(R.id.barchartView)
    BarChartView barchartView;
    @ViewInject(R.id.tv_work_num)
    TextView tv_work_num;
    @ViewInject(R.id.tv_mileage)
    TextView tv_mileage;
    @ViewInject(R.id.tv_calorie)
    TextView tv_calorie;

    @Override
    public void initView() {
        DataSync.registUpdate(this, DataSync.WALK_);
        DataSync.registUpdate(this, DataSync.WALK_CAL);
        queryWalkForPeriod();
        Paint gridPaint = new Paint();
        gridPaint.setColor(Color.parseColor("#a6d1fa"));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        gridPaint.setStrokeWidth(1);
        // Draws a dashed threshold line at 2000 with the grid paint. X labels sit outside the
        // chart, and the Y axis and its labels are hidden.
        barchartView.setValueThreshold(2000, 2000, gridPaint).setXLabels(XController.LabelPosition.OUTSIDE).setYAxis(false).setYLabels(YController.LabelPosition.NONE).setXAxis(true);
    }

    String total_step = "SELECT sum(step) total_step FROM walk WHERE add_time BETWEEN ? AND ? AND vins_no=?";
    /**
     * BETWEEN includes both ends of the window. Distance and calories are rounded to one decimal
     * in SQL.
     */
    String total_walkcal = "SELECT sum(step) total_step, round(sum(walk),1) total_walk,round(sum(cal),1) total_cal FROM walkcal WHERE add_time BETWEEN ? AND ? AND vins_no=?";

    /**
     * Sets the calendar to today at 00:00 and makes 49 slots of 30 minutes, for i from 0 to 48.
     * That covers 00:00 to 24:30, so the last bar is the next day's first half-hour.
     */
    void queryWalkForPeriod() {
        barchartView.reset();
        BarSet data = new BarSet();
        Calendar date = Calendar.getInstance();
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.HOUR_OF_DAY, 0);
        MyDB.WalkDBDao db = MyDB.createWalk(that);
        db.startReadableDatabase();
        for (int i = 0; i <= 48; i++) {
            String lab = "";
            // Only every 12th slot is labelled, giving labels at 00:00, 06:00, 12:00, 18:00 and
            // the next 00:00. The other bars get an empty label.
            if (i % 12 == 0) {
                lab = DateUtil.getStringByFormat(date.getTime(), "HH:mm");
            }
            String start_time = DateUtil.getStringByFormat(date.getTime(), "yyyy-MM-dd HH:mm:ss");
            date.add(Calendar.MINUTE, 30);
            String end_time = DateUtil.getStringByFormat(date.getTime(), "yyyy-MM-dd HH:mm:ss");
            // Each slot includes its start and excludes its end, so a record stamped exactly on a
            // boundary is counted in the later bar only.
            List<Map<String, String>> rst = db.queryMapList("select SUM(step) sum_step from walk  where add_time >= ? AND add_time < ? AND vins_no=?", new String[]{start_time, end_time, Config.getLoginInfo().getVins_no()});
            float value = 0;
            // SUM over no rows returns NULL, so an empty slot keeps the value 0.
            if (!EmptyDeal.isEmpy(rst) && rst.get(0).get("sum_step") != null) {
                value = Float.parseFloat(rst.get(0).get("sum_step"));
                Logger.E(lab + "  " + value + "　" + start_time + "  " + end_time);
            }
            Bar b = new Bar(lab, value);
            b.setColor(Color.parseColor("#a6d1fa"));
            data.addBar(b);
        }
        // After the loop the calendar stands at 00:30 the next day. Going back 30 minutes gives
        // the next midnight as the end, and going back one more day gives today's 00:00 as the
        // start.
        date.add(Calendar.MINUTE, -30);
        String end_time = DateUtil.getStringByFormat(date.getTime(), "yyyy-MM-dd HH:mm:ss");
        date.add(Calendar.DAY_OF_MONTH, -1);
        String start_time = DateUtil.getStringByFormat(date.getTime(), "yyyy-MM-dd HH:mm:ss");
        // Closed before tongjiCal, which opens its own walkcal DAO.
        db.closeDatabase();
        tongjiCal(start_time, end_time);
        barchartView.addData(data);
        barchartView.show(AnimationSets.Bounce());
    }

    /**
     * Writes the three totals as text, adding " KM" to distance and " KCal" to calories.
     */
    private void tongjiCal(String start_time, String end_time) {
        Logger.E(" 查询当日里程:" + start_time + "  " + end_time);
        AbDBDaoImpl<WalkCal> db = MyDB.createWalkCal(that);
        db.startReadableDatabase();
        List<Map<String, String>> temp = db.queryMapList(total_walkcal, new String[]{start_time, end_time, Config.getLoginInfo().getVins_no()});
        db.closeDatabase();
        // If nothing matches, the sums are NULL and the totals show 0.
        if (!EmptyDeal.isEmpy(temp)) {
            String total_walk = EmptyDeal.dealNull(temp.get(0).get("total_walk"), "0");
            String total_cal = EmptyDeal.dealNull(temp.get(0).get("total_cal"), "0");
            String total_step = EmptyDeal.dealNull(temp.get(0).get("total_step"), "0");
            tv_work_num.setText(total_step);
            tv_mileage.setText(total_walk + " KM");
            tv_calorie.setText(total_cal + " KCal");
        }
    }

    /**
     * Both notifications rebuild the whole chart and the totals.
     */
    @Override
    public void receiveData(int requestCode, Object data) {
        switch (requestCode) {
            case DataSync.WALK_:
            case DataSync.WALK_CAL:
                queryWalkForPeriod();
                Logger.E("记步页面更新");
                break;
        }
    }

    @Override
    public void onResume() {
        queryWalkForPeriod();
        super.onResume();
    }

    /**
     * Mirrors the registrations in initView.
     */
    @Override
    public void onDestroyView() {
        DataSync.unregistUpdate(this, DataSync.WALK_);
        DataSync.unregistUpdate(this, DataSync.WALK_CAL);
        super.onDestroyView();
    }
}
