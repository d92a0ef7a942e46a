package com.obritor.bean;

/**
 * One device related to the user (the device list of the device manager and the service
 * appointment); is_default is "1" for the default device, center_id is "" when no service centre
 * is bound.
 */
public class Geren_sheb
{
	private String id;
	private String vins_no;
	private String version;
	/**
	 * An empty string, not null, means no centre is bound.
	 */
	private String center_id;
	private String username;
	private String img_path;
	/**
	 * Compare with "1" as text; any other value, or null, means not the default.
	 */
	private String is_default;
	private String remark;

	public String getId()
	{
		return id;
	}

	public String getVins_no()
	{
		return vins_no;
	}

	public String getVersion()
	{
		return version;
	}

	public String getCenter_id()
	{
		return center_id;
	}

	public String getUsername()
	{
		return username;
	}

	public String getImg_path()
	{
		return img_path;
	}

	public String getIs_default()
	{
		return is_default;
	}

	public String getRemark()
	{
		return remark;
	}
}
