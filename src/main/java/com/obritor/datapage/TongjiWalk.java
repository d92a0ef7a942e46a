/*
 * Shows walking statistics for the logged-in vins_no in three tabs: month, day and week. A tab
 * click builds a list of periods, each carrying a step-sum SQL template, and shows it in a
 * Gallery. Selecting a period draws eight 3-hour step bars from the walk table and fills four
 * summary texts from walkcal averages or totals. The active tab index, currentClick, is shared
 * state: it picks the tab icons, the calAvg branch and the formats row. The day tab is clicked
 * during initView, and the last period of each list is selected first.
 */
package com.obritor.datapage;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obritor.base.Config;
import com.obritor.base.MyDB;
import com.obritor.bean.WalkCal;
import com.obritor.shengminghuan.R;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.uibase.BaseFragment;
import com.obritor.support.utils.DateUtil;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.Logger;
import com.obritor.support.widget.MultiStyleTextView;
import com.db.chart.model.Bar;
import com.db.chart.model.BarSet;
import com.db.chart.view.BarChartView;
import com.db.chart.view.XController;
import com.db.chart.view.YController;
import com.db.chart.view.animation.AnimationSets;
import com.db.orm.dao.AbDBDaoImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

@ViewInject(com.obritor.shengminghuan.R.layout.ui_work_his)
public class TongjiWalk extends BaseFragment implements View.OnClickListener {
	@ViewInject(R.id.barchartView)
	BarChartView barchartView;

	@ViewInject(R.id.date_list)
	Gallery date_list;
	/**
	 * Replaced on every updateCond call; the selection listener calls notifyDataSetChanged on it
	 * so that the highlight follows the selected item.
	 */
	ViewHolderAdapter adapter;

	@ViewInject(R.id.tv_1)
	MultiStyleTextView tv1;
	@ViewInject(R.id.tv_2)
	MultiStyleTextView tv2;
	@ViewInject(R.id.tv_3)
	MultiStyleTextView tv3;
	@ViewInject(R.id.tv_4)
	MultiStyleTextView tv4;

	/**
	 * Same order as layoutIds, and each layout's tag is its index here.
	 */
	RelativeLayout[] layouts;
	/**
	 * The row is chosen by currentClick: 0 is month averages, 1 is day totals, 2 is week averages.
	 * Columns 0 to 3 fill tv1 to tv4 with distance, steps, calories and time, and each %s gets the
	 * query value or "0".
	 */
	public String[][] formats = {
			{ "日均里程 //#f97c06 %skm", "日均步数 //#f97c06 %s",
					"日均消耗 //#f97c06 %skcal", "日均时长 //#f97c06 %smin" },
			{ "全天里程 //#f97c06 %skm", "全天步数 //#f97c06 %s",
					"全天消耗 //#f97c06 %skcal", "行走时长 //#f97c06 %smin" },
			{ "日均里程 //#f97c06 %skm", "日均步数 //#f97c06 %s",
					"日均消耗 //#f97c06 %skcal", "日均时长 //#f97c06 %smin" } };

	/**
	 * Averages are rounded to one decimal in SQL. The period includes its start and excludes its
	 * end. A period with no rows yields NULL columns, which calAvg turns into "0".
	 */
	String avg_value = "SELECT round(avg(walk),1) avg_walk,round(avg(cal),1)" +
			" avg_cal,round(avg(step),1) avg_step,round(avg(walk_time),1)" +
			" avg_time FROM walkcal WHERE add_time >= ? AND add_time < ? AND vins_no=? ";
	/**
	 * Totals for one day-tab period. BETWEEN includes both bounds. Steps and time are summed
	 * without rounding, and a period with no rows yields NULLs, which calAvg shows as "0".
	 */
	String sum_value = "SELECT round(sum(walk),1) sum_walk,round(sum(cal),1)" +
			" sum_cal,sum(step) sum_step,sum(walk_time) sum_time FROM " +
			"walkcal WHERE add_time BETWEEN ? AND ? AND vins_no=?";

	/**
	 * Index i is also the tab's tag, its formats row and its icon index, so these arrays must keep
	 * the same month, day, week order.
	 */
	int[] layoutIds = { R.id.layout1, R.id.layout2, R.id.layout3 };
	int[] draw1s = { R.drawable.ic_month_, R.drawable.ic_d_, R.drawable.ic_week };
	/**
	 * Selected-state icons; clickTab uses these for the active tab and draw1s for the others.
	 */
	int[] draw2s = { R.drawable.ic_month_s, R.drawable.ic_d_s, R.drawable.ic_week_s, };
	@Override
	public void initView() {
		initViewFiller();
		layouts = new RelativeLayout[layoutIds.length];
		for (int i = 0; i < layoutIds.length; i++) {
			layouts[i] = (RelativeLayout) mRootView.findViewById(layoutIds[i]);
			// onClick reads this tag back as currentClick.
			layouts[i].setTag(i);
			layouts[i].setOnClickListener(this);
		}
		// Runs onClick for the day tab, so the page opens on the day list.
		layouts[1].performClick();

		Paint thresPaint = new Paint();
		thresPaint.setColor(Color.parseColor("#a6d1fa"));
		thresPaint.setStyle(Paint.Style.STROKE);
		// Dashed stroke: 10 units drawn, 10 units skipped.
		thresPaint.setPathEffect(new DashPathEffect(new float[] { 10, 10 }, 0));
		thresPaint.setStrokeWidth(1f);

		// Draws the dashed threshold line at value 60 and turns the Y axis off.
		barchartView.setXLabels(XController.LabelPosition.OUTSIDE)
				.setValueThreshold(60, 60, thresPaint)
				.setYAxis(false)
				.setYLabels(YController.LabelPosition.NONE)
				.setXLabels(XController.LabelPosition.NONE)
				.setXAxis(true);
	}
	
	Calendar date = Calendar.getInstance();
	/**
	 * Holds the template of the period selected most recently; it is set in the selection
	 * listener.
	 */
	String tempQueryStr = "";
	int currentClick = 0;
	@Override
	public void onClick(View v) {
		// Set first, because calAvg and the formats lookup, reached from the selection listener,
		// read it for the new tab.
		currentClick = (int) v.getTag();
		ArrayList<DateBean> temps;
		String end_time, start_time;
		int day, month, curDay, curMonth;
		Calendar date;
		switch (v.getId()) {
		case R.id.layout1:// 月
			temps = new ArrayList<DateBean>();
			date = Calendar.getInstance();
			// Each bean's other holds a step query. The add_time bounds are formatted in for the
			// period, from 00:00:00 on its first day. The three ? are bound per 3-hour slot in
			// queryWalkForPeriod.
			date.set(Calendar.DATE, 1);
			// The constructor copies the calendar fields at this moment, so later changes to date
			// do not alter this bean.
			DateBean bean = new DateBean(date, "本月");
			// 本月
			bean.other = String
					.format("select SUM(step) sum_step from (select * FROM walk WHERE add_time >= '%s')  where _time BETWEEN ? AND ? AND vins_no=?",
							DateUtil.getStringByFormat(date.getTime(),
									"yyyy-MM-dd 00:00:00"));
			temps.add(bean);

			// The day is already 1, so no short-month overflow occurs. In January the month
			// becomes -1, which Calendar normalises to December of the previous year.
			date.set(Calendar.MONTH, date.get(Calendar.MONTH) - 1);
			bean = new DateBean(date, "上月");
			start_time = DateUtil.getStringByFormat(date.getTime(),
					"yyyy-MM-dd 00:00:00");
			// The previous month ends where this month starts, on its 1st.
			date.set(Calendar.MONTH, date.get(Calendar.MONTH) + 1);
			end_time = DateUtil.getStringByFormat(date.getTime(),
					"yyyy-MM-dd 00:00:00");
			bean.other = String.format("select SUM(step) sum_step from (select * FROM walk WHERE add_time >= '%s' AND add_time < '%s')  where _time BETWEEN ? AND ? AND vins_no=?",
					start_time, end_time);
			// Inserted at index 0, which gives [上月, 本月]; calAvg treats position 0 as the previous
			// month.
			temps.add(0, bean);
			updateCond(temps);
			break;
		case R.id.layout2: // 日
			date = Calendar.getInstance();
			day = date.get(Calendar.DATE);
			month = date.get(Calendar.MONTH);
			temps = new ArrayList<DateBean>();
			// Both day bounds are at 00:00:00, and BETWEEN includes each of them.
			String queryStr = "select SUM(step) sum_step from (select * FROM walk WHERE add_time BETWEEN '%s 00:00:00' AND '%s 00:00:00')  where _time BETWEEN ? AND ? AND vins_no=?;";
			for (int i = 0; i <= 30; i++) {
				curDay = date.get(Calendar.DATE);
				curMonth = date.get(Calendar.MONTH);
				// Calendar months are 0-based, hence the +1: March 5 becomes "3/05". Today's entry
				// is labelled 今日 instead.
				String name = curDay == day && month == curMonth ? "今日" : ""
						+ (curMonth + 1) + "/" + String.format("%02d", curDay);
				DateBean dbean = new DateBean(date, name);
				start_time = DateUtil.getStringByFormat(date.getTime(),
						"yyyy-MM-dd");
				// Steps forward one day to format the end bound, then back. The second step back
				// moves the loop one day earlier each pass.
				date.add(Calendar.DATE, 1);
				end_time = DateUtil.getStringByFormat(date.getTime(),
						"yyyy-MM-dd");
				dbean.other = String.format(queryStr, start_time, end_time);
				date.add(Calendar.DATE, -1);
				// Inserting at 0 leaves 31 entries, oldest first and today last.
				temps.add(0, dbean);
				date.add(Calendar.DATE, -1);
			}
			updateCond(temps);
			break;
		case R.id.layout3:// 周
			temps = new ArrayList<DateBean>();
			date = Calendar.getInstance();
			// DAY_OF_WEEK is 1 for Sunday, so this is the Sunday that starts the week. On Wednesday
			// the 10th (value 4) this gives the 7th. Results of zero or below roll back into the
			// previous month. The week runs from 00:00:00 on that Sunday.
			date.set(Calendar.DATE,
					date.get(Calendar.DATE) - date.get(Calendar.DAY_OF_WEEK) + 1);
			end_time = DateUtil.getStringByFormat(date.getTime(),
					"yyyy-MM-dd 00:00:00");

			DateBean temp1 = new DateBean(date, "本周");
			temp1.other = String.format("select SUM(step) sum_step from (select * FROM walk WHERE add_time >=  '%s' )  where _time BETWEEN ? AND ? AND vins_no=?", end_time);
			date.set(Calendar.DATE, date.get(Calendar.DATE) - 7);

			DateBean temp2 = new DateBean(date, "上周");
			start_time = DateUtil.getStringByFormat(date.getTime(),
					"yyyy-MM-dd 00:00:00");
			temp2.other = String.format("select SUM(step) sum_step from (select * FROM walk WHERE add_time >= '%s' AND add_time < '%s')  where _time BETWEEN ? AND ? AND vins_no=?", start_time,
					end_time);

			// The order [上周, 本周] matches calAvg, where position 0 is last week.
			temps.add(temp2);
			temps.add(temp1);
			updateCond(temps);
			break;
		default:
			break;
		}
		clickTab(v);
	}

	public void clickTab(View layout) {
		boolean isSelect = false;
		for (int i = 0; i < layouts.length; i++) {
			// Only the tab whose tag equals currentClick gets its selected icon.
			isSelect = ((int) layouts[i].getTag())  == currentClick ?  true : false;
			ImageView img = (ImageView) layouts[i]
					.findViewById(R.id.homeImg);
			img.setImageResource(isSelect ? draw2s[i] : draw1s[i]);
		}
	}

	void updateCond(final List<DateBean> data) {
		Logger.E("设置数据...");
		date_list.setAdapter(adapter = new ViewHolderAdapter<DateBean>(that,
				data, R.layout.item_textview) {
			@Override
			public void fillView(ViewHodler holder, DateBean mItem, int position) {
				// The Gallery's selected position is drawn in the main color; all other items are
				// black.
				int i = date_list.getSelectedItemPosition() == position ? R.color.main
						: R.color.black;
				holder.setText(R.id.text, String.valueOf(mItem));
				holder.setTextColor(R.id.text, getColor(i));
			}
		});

		date_list
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						DateBean bean = data.get(position);
						// Draws the bar chart from this period's template, then fills the summary
						// texts, then redraws the items so the highlight moves.
						queryWalkForPeriod(tempQueryStr = bean.other);
						calAvg(bean, position);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		// Selects the last entry, which is the current month, today or this week, and the
		// selection listener loads its data.
		date_list.setSelection(data.size() - 1);
	}

	void queryWalkForPeriod(String queryStr) {
		// Clears the previous period's bars before the new set is added.
		barchartView.reset();
		BarSet data = new BarSet();
		Calendar date = Calendar.getInstance();
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MINUTE, 0);
		// Midnight today; only the time of day is formatted below, so the date part does not
		// affect the queries.
		date.set(Calendar.HOUR_OF_DAY, 0);
		String start_time, end_time;

		// One readable connection serves all eight slot queries.
		MyDB.WalkDBDao db = MyDB.createWalk(that);
		db.startReadableDatabase();
		// Eight 3-hour slots starting at local midnight: 00-03, 03-06, and so on. Only HH:mm:ss is
		// bound, so each slot is matched by time of day against the _time column.
		for (int i = 0; i < 8; i++) {
			String dayStr = "";
			// With i limited to 0..7, only the first bar gets a label ("00:00"). The rest are
			// blank.
			if (i % 12 == 0) {
				dayStr = DateUtil.getStringByFormat(date.getTime(), "HH:mm");
			}
			start_time = DateUtil.getStringByFormat(date.getTime(), "HH:mm:ss");
			date.add(Calendar.HOUR_OF_DAY, 3);
			// A slot ends one second before the next one starts, so a record on a boundary is
			// counted once, and the last slot ends at 23:59:59.
			end_time = DateUtil.getStringByFormat(new Date(date.getTimeInMillis() - 1000), "HH:mm:ss");
			Logger.C("SQL", queryStr + "  " + start_time + " " + end_time);
			// The three ? of the template take the slot start, the slot end and the login's
			// vins_no, in that order. For example, slot i = 2 binds 06:00:00 and 08:59:59.
			List<Map<String, String>> result = db.queryMapList(queryStr,
					new String[] { start_time, end_time,
							Config.getLoginInfo().getVins_no() });
			// Stays 0 when no row comes back or when SUM is NULL because the slot has no records.
			float value = 0f;
			if (!EmptyDeal.isEmpy(result)) {
				if(result.get(0).get("sum_step")!=null){
					value = Float.parseFloat((result.get(0).get("sum_step")));
					Logger.E(dayStr + "  " + value+"　"+start_time+"  "+end_time );
				}
			}
			Bar bar = new Bar(dayStr, value);
			bar.setColor(Color.parseColor("#5baefc"));
			data.addBar(bar);
		}
		// Closed only after all eight queries have run on the same connection.
		db.closeDatabase();
		barchartView.addData(data);
		barchartView.show(AnimationSets.Bounce());
	}

	private void calAvg(DateBean bean, int position) {
		// These stay null if the query returns nothing, and dealNull later shows them as "0".
		String avg_walk = null, avg_step = null, avg_cal = null, avg_time = null;
		List<Map<String, String>> result = null;
		AbDBDaoImpl<WalkCal> db = MyDB.createWalkCal(that);
		db.startReadableDatabase();
		String start_time, end_time;
		Calendar date;
		// currentClick picks the period kind, and position is the Gallery index of the selected
		// period.
		switch (currentClick) {
		case 0:// 日均
			date = Calendar.getInstance();
			date.set(Calendar.DATE, 1);
			// Position 0 is the previous month, matching the order built in onClick, up to the 1st
			// of this month. Otherwise the range runs from the 1st of this month to the 1st of next
			// month. Both start at 00:00:00.
			if (position == 0) {
				date.set(Calendar.MONTH, date.get(Calendar.MONTH) - 1);
				start_time = DateUtil.getStringByFormat(date.getTime(),
						"yyyy-MM-dd 00:00:00");
				date.set(Calendar.MONTH, date.get(Calendar.MONTH) + 1);
				end_time = DateUtil.getStringByFormat(date.getTime(),
						"yyyy-MM-dd 00:00:00");

				result = db.queryMapList(avg_value, new String[] { start_time,
						end_time, Config.getLoginInfo().getVins_no() });

			} else {
				start_time = DateUtil.getStringByFormat(date.getTime(),
						"yyyy-MM-dd 00:00:00");
				date.set(Calendar.MONTH, date.get(Calendar.MONTH) + 1);
				end_time = DateUtil.getStringByFormat(date.getTime(),
						"yyyy-MM-dd 00:00:00");
				result = db.queryMapList(avg_value, new String[] { start_time,
						end_time, Config.getLoginInfo().getVins_no() });
			}
			if (!EmptyDeal.isEmpy(result)) {
				Map<String, String> map = result.get(0);
				avg_walk = map.get("avg_walk");
				avg_step = map.get("avg_step");
				avg_cal = map.get("avg_cal");
				avg_time = map.get("avg_time");
			}
			break;
		case 1://日
			// getDate returns a new Calendar at midnight of the bean's day, so adding a day below
			// leaves the bean unchanged. The bounds are plain yyyy-MM-dd strings.
			date = bean.getDate();
			start_time = DateUtil.getStringByFormat(date.getTime(),
					"yyyy-MM-dd");
			date.add(Calendar.DATE, 1);
			end_time = DateUtil.getStringByFormat(date.getTime(),
					"yyyy-MM-dd");
			result = db.queryMapList(sum_value, new String[] { start_time,
					end_time, Config.getLoginInfo().getVins_no() });
			Logger.D(" 日 " + start_time + "  " + end_time);
			if (!EmptyDeal.isEmpy(result)) {
				Map<String, String> map = result.get(0);
				avg_walk = map.get("sum_walk");
				avg_step = map.get("sum_step");
				avg_cal = map.get("sum_cal");
				avg_time = map.get("sum_time");
			}
			break;
		case 2:// 周均
			// Position 0 covers the 7 days before this week's Sunday. Otherwise it covers the 7
			// days from that Sunday onward. Both start at 00:00:00.
			if (position == 0) {
				date = Calendar.getInstance();
				date.set(Calendar.DATE,
						date.get(Calendar.DATE)
								- date.get(Calendar.DAY_OF_WEEK) + 1);
				end_time = DateUtil.getStringByFormat(date.getTime(),
						"yyyy-MM-dd 00:00:00");

				date.set(Calendar.DATE, date.get(Calendar.DATE) - 7);
				start_time = DateUtil.getStringByFormat(date.getTime(),
						"yyyy-MM-dd 00:00:00");

				result = db.queryMapList(avg_value, new String[] { start_time,
						end_time, Config.getLoginInfo().getVins_no() });
				Logger.D(" 上周 " + start_time + "  " + end_time);

			} else {
				date = Calendar.getInstance();
				date.set(Calendar.DATE,
						date.get(Calendar.DATE)
								- date.get(Calendar.DAY_OF_WEEK) + 1);
				start_time = DateUtil.getStringByFormat(date.getTime(),
						"yyyy-MM-dd 00:00:00");

				date.set(Calendar.DATE, date.get(Calendar.DATE) + 7);
				end_time = DateUtil.getStringByFormat(date.getTime(),
						"yyyy-MM-dd 00:00:00");

				result = db.queryMapList(avg_value, new String[] { start_time,
						end_time, Config.getLoginInfo().getVins_no() });

				Logger.D(" 本周 " + start_time + "  " + end_time);
			}
			if (!EmptyDeal.isEmpy(result)) {
				Map<String, String> map = result.get(0);
				avg_walk = map.get("avg_walk");
				avg_step = map.get("avg_step");
				avg_cal = map.get("avg_cal");
				avg_time = map.get("avg_time");
			}
			break;
		default:
			break;
		}
		// Closed once, after whichever branch ran.
		db.closeDatabase();

		// Uses the formats row of the active tab: distance, steps, calories and time go to tv1
		// through tv4.
		tv1.setText(String.format(formats[currentClick][0],
				EmptyDeal.dealNull(avg_walk, "0")));
		tv2.setText(String.format(formats[currentClick][1],
				EmptyDeal.dealNull(avg_step, "0")));
		tv3.setText(String.format(formats[currentClick][2],
				EmptyDeal.dealNull(avg_cal, "0")));
		tv4.setText(String.format(formats[currentClick][3],
				EmptyDeal.dealNull(avg_time, "0")));
	}

	/**
	 * One Gallery entry: name is the label shown, other holds the step-query template, and the int
	 * fields are a snapshot of a Calendar.
	 */
	public static class DateBean {
		public int year, month, day, hour, min, sec;
		public String name;
		public String other;

		/**
		 * Leaves every date field at 0.
		 */
		public DateBean(String name) {
			super();
			this.name = name;
		}

		public DateBean(Calendar cal, String name) {
			super();
			this.name = name;
			setValue(cal);
		}

		public void setValue(Calendar cal) {
			year = cal.get(Calendar.YEAR);
			// Kept 0-based, as Calendar returns it, so getTime can set it back directly.
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DATE);
			hour = cal.get(Calendar.HOUR_OF_DAY);
			min = cal.get(Calendar.MINUTE);
			sec = cal.get(Calendar.SECOND);
		}
		public Calendar getDate(){
			// A fresh Calendar each call, with hour, minute and second cleared to 0.
			Calendar cal = getTime();
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			return cal;
		}
		public Calendar getTime(){
			// Starts from the current time and overwrites date and clock fields; milliseconds keep
			// the current value.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DATE, day);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, min);
			cal.set(Calendar.SECOND, sec);
			return cal;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
