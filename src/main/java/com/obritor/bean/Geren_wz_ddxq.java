/*
 * A field-only holder with no setters or constructor, so screens read only the values an instance
 * arrives with.
 */
package com.obritor.bean;

import java.util.List;

/**
 * Order detail shared by the detail, receipt, review and after-sale screens; access is the order's
 * status history.
 */
public class Geren_wz_ddxq
{
	private String goods_id;
	private String username;
	private String telephone;
	private String address;
	private String order_num;
	private String status_text;
	private String goods_title;
	private String product_title;
	private String goods_price;
	private String price;
	private String number;
	private String num;
	private String order_price;
	private String total;
	private String money;
	private String img_path;
	/**
	 * getAccess returns this list itself, so any screen that changes it changes what every other
	 * holder of the same object sees; it stays null when no history was set.
	 */
	private List<Geren_wz_ddtime> access;

	public String getGoods_id()
	{
		return goods_id;
	}

	public String getUsername()
	{
		return username;
	}

	public String getTelephone()
	{
		return telephone;
	}

	public String getAddress()
	{
		return address;
	}

	public String getOrder_num()
	{
		return order_num;
	}

	public String getStatus_text()
	{
		return status_text;
	}

	public String getGoods_title()
	{
		return goods_title;
	}

	public String getProduct_title()
	{
		return product_title;
	}

	public String getGoods_price()
	{
		return goods_price;
	}

	public String getPrice()
	{
		return price;
	}

	public String getNumber()
	{
		return number;
	}

	public String getNum()
	{
		return num;
	}

	public String getOrder_price()
	{
		return order_price;
	}

	public String getTotal()
	{
		return total;
	}

	public String getMoney()
	{
		return money;
	}

	public String getImg_path()
	{
		return img_path;
	}

	public List<Geren_wz_ddtime> getAccess()
	{
		return access;
	}
}
