package com.obritor.bean;

/**
 * One step of an order's status history: the status text and when it was reached.
 */
public class Geren_wz_ddtime
{
	/**
	 * The status is display text, not a code.
	 */
	private String status;
	private String add_time;

	public String getStatus()
	{
		return status;
	}

	public String getAdd_time()
	{
		return add_time;
	}
}
