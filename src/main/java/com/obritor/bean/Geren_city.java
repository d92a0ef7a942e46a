package com.obritor.bean;

/**
 * One province, city or district of the region picker (AppCommon/Address), by id and name.
 */
public class Geren_city
{
	/**
	 * The id and title are kept as the server's text.
	 */
	private String id;
	private String title;

	public String getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}
}
