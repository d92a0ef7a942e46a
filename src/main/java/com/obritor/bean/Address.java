package com.obritor.bean;

/**
 * A picked address region; the city picker writes the chosen city id and name into it.
 */
public class Address
{
	private String city;
	private String city_text;

	public void setCity(String city)
	{
		this.city = city;
	}

	/**
	 * Null until the picker sets it; HomeFragment shows whatever is here.
	 */
	public String getCity_text()
	{
		return city_text;
	}

	public void setCity_text(String city_text)
	{
		this.city_text = city_text;
	}
}
