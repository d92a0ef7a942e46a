package com.obritor.bean;

/**
 * The service centre a device is bound to, with its position.
 */
public class Sheb_fuwu_center_info
{
	private String title;
	private String server_time;
	private String mobile;
	private String address;
	/**
	 * Boxed: lat and lng stay null when the reply has no position, so check for null before
	 * unboxing them.
	 */
	private Double lat;
	private Double lng;

	public String getTitle()
	{
		return title;
	}

	public String getServer_time()
	{
		return server_time;
	}

	public String getMobile()
	{
		return mobile;
	}

	public String getAddress()
	{
		return address;
	}

	public Double getLat()
	{
		return lat;
	}

	public Double getLng()
	{
		return lng;
	}
}
