package com.obritor.bean;

/**
 * One cart line (a service with its unit price and count). status "2" marks a line the cart shows
 * selected; the selection itself is kept on the item and not sent by the server.
 */
public class ShopCarItem
{
	public String id, goods_id, goods_title, img_path, status;
	public float price;
	public int num;
	/**
	 * transient, so JSON serialization skips it: a reply never sets it and it is never sent.
	 */
	private transient boolean isSelect;

	public String getId()
	{
		return id;
	}

	public String getGoods_title()
	{
		return goods_title;
	}

	public float getPrice()
	{
		return price;
	}

	public int getNum()
	{
		return num;
	}

	public boolean isSelect()
	{
		return isSelect;
	}

	public void setSelect(boolean isSelect)
	{
		this.isSelect = isSelect;
	}

	/**
	 * The cart id this line adds to the comma-separated list of lines to settle.
	 */
	public String generateArg()
	{
		return id;
	}
}
