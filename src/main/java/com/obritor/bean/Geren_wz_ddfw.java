package com.obritor.bean;

/**
 * One service order in the order and after-sale lists; the same action flags as a product order,
 * with goods_id to open the service.
 */
public class Geren_wz_ddfw extends Geren_wz_ddcp
{
	/**
	 * Only service orders carry goods_id; product orders have no such field.
	 */
	private String goods_id;

	public String getGoods_id()
	{
		return goods_id;
	}
}
