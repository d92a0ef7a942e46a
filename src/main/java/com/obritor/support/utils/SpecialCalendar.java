package com.obritor.support.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Month grids for the calendar screens.
 */
public class SpecialCalendar {

	/**
	 * The cells of a month grid whose weeks start on Sunday: blank cells (day 0) before the first,
	 * then every day of the month. month counts from 1.
	 */
	public List<DayBean> generateDay(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// Clear all fields first so nothing of the current time carries into the date set below.
		cal.clear();
		cal.set(year, month - 1, 1);
		List<DayBean> days = new ArrayList<DayBean>();
		// Sunday gives 0 blank cells and Saturday 6; a month starting on a Wednesday gets 3.
		int blank = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		for (int i = 0; i < blank; i++)
			days.add(new DayBean(year, month, 0));
		int count = getDayOfDate(cal);
		for (int d = 1; d <= count; d++)
			days.add(new DayBean(year, month, d));
		return days;
	}

	/** Number of days in the month of the date. */
	public int getDayOfDate(Calendar date) {
		return date.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public static class DayBean implements Comparable<DayBean> {
		public int year, month, day;

		public DayBean(int year, int month, int day) {
			this.year = year;
			this.month = month;
			this.day = day;
		}

		/**
		 * A null side loses and the other argument is returned; both null gives null, and a tie
		 * keeps a.
		 */
		public static DayBean min(DayBean a, DayBean b) {
			return a == null || (b != null && b.compareTo(a) < 0) ? b : a;
		}

		public static DayBean max(DayBean a, DayBean b) {
			return a == null || (b != null && b.compareTo(a) > 0) ? b : a;
		}

		@Override
		public int compareTo(DayBean o) {
			// Each date becomes one number: year 1, month 2, day 3 gives 10203. The difference
			// then orders by year, then month, then day.
			return (year * 10000 + month * 100 + day) - (o.year * 10000 + o.month * 100 + o.day);
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof DayBean && compareTo((DayBean) o) == 0;
		}

		@Override
		public int hashCode() {
			// The same number compareTo uses, so beans that are equal also hash equal.
			return year * 10000 + month * 100 + day;
		}

		@Override
		public String toString() {
			return String.format("%04d-%02d-%02d", year, month, day);
		}
	}
}
