/*
 * Holds an order summary: cart lines, the default address, and total, number and type as strings.
 */
package com.obritor.bean;

import java.util.List;

public class OrderInfo
{
	public static class CartsBill
	{
		public String price, content, num, type, id, img_path, product_id, total_price,title;
		public String goods_id;
	}

	public List<CartsBill> carts_bill;
	public Geren_wz_diz address_default;
	public String total;
	public String number;
	public String type;

}
