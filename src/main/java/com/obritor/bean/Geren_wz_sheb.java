package com.obritor.bean;

/**
 * One device in the shop side's device list and its edit screen.
 */
public class Geren_wz_sheb
{
	/**
	 * All fields are kept as the server's text, including the id.
	 */
	private String id;
	private String vins_no;
	private String phone;
	private String remark;

	public String getId()
	{
		return id;
	}

	public String getVins_no()
	{
		return vins_no;
	}

	public String getPhone()
	{
		return phone;
	}

	public String getRemark()
	{
		return remark;
	}
}
