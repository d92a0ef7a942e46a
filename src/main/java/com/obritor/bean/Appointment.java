/*
 * Holds one appointment's date, price, time and remark, and keeps hour and minute parsed from the
 * time. pack() copies the working fields into the @Expose fields n, t, p and r, and unpack()
 * copies them back. The constructor, setTime and setRemark repack, but direct changes to num, date
 * or price need a manual pack().
 */
package com.obritor.bean;

import com.google.gson.annotations.Expose;

public class Appointment
{
	public String date, price;
	private String time, remark;
	@Expose
	public String n;
	@Expose
	public String t;
	@Expose
	public String p;
	@Expose
	public String r;
	public int num = 1;

	int hour, min;
	public boolean isSelect = false;

	public Appointment()
	{
	}

	public Appointment(String date, String price)
	{
		this.date = date;
		this.price = price;
		pack();
	}

	public String getTime()
	{
		return time;
	}

	public String getRemark()
	{
		return remark;
	}

	public void setTime(String time)
	{
		this.time = time;
		// Time must be "H:M" with integer parts: "9:30" gives hour 9 and min 30, and a string
		// without a colon throws ArrayIndexOutOfBoundsException.
		hour = Integer.parseInt(time.split(":")[0]);
		min = Integer.parseInt(time.split(":")[1]);
		pack();
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
		pack();
	}

	public int getMin()
	{
		return min;
	}

	public int getHour()
	{
		return hour;
	}

	public boolean isSelect()
	{
		return isSelect;
	}

	public void setSelect(boolean isSelect)
	{
		this.isSelect = isSelect;
	}

	public Appointment pack()
	{
		n = num + "";
		t = date + " " + time;
		p = price;
		r = remark;
		return this;
	}

	public Appointment unpack()
	{
		// Reverses pack(); t must contain a space, and setTime then reparses hour and minute.
		num = Integer.valueOf(n);
		date = t.split(" ")[0];
		price = p;
		remark = r;
		setTime(t.split(" ")[1]);
		return this;
	}

	@Override
	public String toString()
	{
		return date;
	}

	@Override
	public boolean equals(Object o)
	{
		// Equality looks only at date, and any other object is compared through String.valueOf, so
		// a bare date string equals an Appointment with that date.
		return o instanceof Appointment ? date.equals(((Appointment) o).date) : date.equals(String.valueOf(o));
	}
}
