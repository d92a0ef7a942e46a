/*
 * Every value, the amount included, is held as a string, so money must be parsed before any
 * arithmetic and type compared as text.
 */
package com.obritor.bean;

/**
 * One wallet record: type "1" recharge, "2" withdrawal, "3" refund.
 */
public class Geren_wz_shouz
{
	private String id;
	private String recharge_num;
	private String status_text;
	private String add_time;
	private String type;
	private String money;

	public String getId()
	{
		return id;
	}

	public String getRecharge_num()
	{
		return recharge_num;
	}

	public String getStatus_text()
	{
		return status_text;
	}

	public String getAdd_time()
	{
		return add_time;
	}

	public String getType()
	{
		return type;
	}

	public String getMoney()
	{
		return money;
	}
}
