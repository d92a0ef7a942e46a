package com.obritor.bean;

/**
 * One product order in the order and after-sale lists. The is_* flags say which actions the order
 * offers now (cancel, pay, confirm receipt, review, cancel after-sale, after-sale); ids is the
 * order id sent back with each action.
 */
public class Geren_wz_ddcp
{
	/**
	 * A flag missing from the reply stays false, so that action is not offered.
	 */
	private boolean is_order_cancel;
	private boolean is_order_payment;
	private boolean is_order_confirm;
	private boolean is_evaluate;
	private boolean is_cancel;
	private boolean is_sale;
	/**
	 * The id is kept as text; it is sent back unchanged with the actions.
	 */
	private String ids;
	private String order_num;
	private String orders_status;
	private String goods_title;
	private String goods_price;
	private String goods_content;
	private String img_path;
	private String money;
	/**
	 * The count is kept as the server's text, not a number.
	 */
	private String num;

	public boolean getIs_order_cancel()
	{
		return is_order_cancel;
	}

	public boolean getIs_order_payment()
	{
		return is_order_payment;
	}

	public boolean getIs_order_confirm()
	{
		return is_order_confirm;
	}

	public boolean getIs_evaluate()
	{
		return is_evaluate;
	}

	public boolean getIs_cancel()
	{
		return is_cancel;
	}

	public boolean getIs_sale()
	{
		return is_sale;
	}

	public String getIds()
	{
		return ids;
	}

	public String getOrder_num()
	{
		return order_num;
	}

	public String getOrders_status()
	{
		return orders_status;
	}

	public String getGoods_title()
	{
		return goods_title;
	}

	public String getGoods_price()
	{
		return goods_price;
	}

	public String getGoods_content()
	{
		return goods_content;
	}

	public String getImg_path()
	{
		return img_path;
	}

	public String getMoney()
	{
		return money;
	}

	public String getNum()
	{
		return num;
	}
}
