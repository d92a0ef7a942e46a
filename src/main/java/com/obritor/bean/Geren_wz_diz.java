package com.obritor.bean;

import java.io.Serializable;

/**
 * One delivery address. address is the full text; province, city and area are region ids;
 * default_address is "1" for the default address. Passed between screens as an extra.
 */
public class Geren_wz_diz implements Serializable
{
	/**
	 * These four fields are public, for screens that read or set them directly; the rest are read
	 * only through the getters.
	 */
	public String id;
	public String username;
	public String telephone;
	public String address;
	private String area_address;
	private String detailed_address;
	private String postalcode;
	/**
	 * Province, city and area hold region ids, while area_address and address hold text.
	 */
	private String province;
	private String city;
	private String area;
	/**
	 * Compare with "1" as text; any other value means not the default.
	 */
	private String default_address;

	public String getId()
	{
		return id;
	}

	public String getUsername()
	{
		return username;
	}

	public String getTelephone()
	{
		return telephone;
	}

	public String getArea_address()
	{
		return area_address;
	}

	public String getDetailed_address()
	{
		return detailed_address;
	}

	public String getPostalcode()
	{
		return postalcode;
	}

	public String getProvince()
	{
		return province;
	}

	public String getCity()
	{
		return city;
	}

	public String getArea()
	{
		return area;
	}

	public String getDefault_address()
	{
		return default_address;
	}

	public String getAddress()
	{
		return address;
	}
}
