/*
 * Holds one income or expense record as strings, with a getter and setter for each field. The
 * constructor sets every field except type.
 */
package com.obritor.bean;

public class Geren_shouzjl
{
	/**
	 * Fields have package access, so other classes in this package can read and write them without
	 * the accessors.
	 */
	String money_record_id;// 收支id
	/**
	 * type is not a constructor parameter, so it stays null until setType is called.
	 */
	String type;
	String money_record_type_text;// 类型
	String money_record_status_text;// 状态
	String money;// 金额
	String money_record_no;// 订单号
	String add_time;// 提交时间
	String deal_no;// 交易号
	String full_name;// 姓名
	String bank;// 银行
	String bank_no;// 银行账号
	String opening_bank;// 开户行
	String recharge_type_text;// 类型2
	String order_no;// 订单号2
	
	
	public String getType()
	{
		return type;
	}


	public void setType(String type)
	{
		this.type = type;
	}


	public String getMoney_record_id()
	{
		return money_record_id;
	}


	public void setMoney_record_id(String money_record_id)
	{
		this.money_record_id = money_record_id;
	}


	
	public String getMoney()
	{
		return money;
	}


	public void setMoney(String money)
	{
		this.money = money;
	}


	public String getMoney_record_no()
	{
		return money_record_no;
	}


	public void setMoney_record_no(String money_record_no)
	{
		this.money_record_no = money_record_no;
	}


	public String getAdd_time()
	{
		return add_time;
	}


	public void setAdd_time(String add_time)
	{
		this.add_time = add_time;
	}


	public String getDeal_no()
	{
		return deal_no;
	}


	public void setDeal_no(String deal_no)
	{
		this.deal_no = deal_no;
	}


	public String getFull_name()
	{
		return full_name;
	}


	public void setFull_name(String full_name)
	{
		this.full_name = full_name;
	}


	public String getBank()
	{
		return bank;
	}


	public void setBank(String bank)
	{
		this.bank = bank;
	}


	public String getBank_no()
	{
		return bank_no;
	}


	public void setBank_no(String bank_no)
	{
		this.bank_no = bank_no;
	}


	public String getOpening_bank()
	{
		return opening_bank;
	}


	public void setOpening_bank(String opening_bank)
	{
		this.opening_bank = opening_bank;
	}


	public String getRecharge_type_text()
	{
		return recharge_type_text;
	}


	public void setRecharge_type_text(String recharge_type_text)
	{
		this.recharge_type_text = recharge_type_text;
	}


	public String getOrder_no()
	{
		return order_no;
	}


	public void setOrder_no(String order_no)
	{
		this.order_no = order_no;
	}


	public String getMoney_record_type_text()
	{
		return money_record_type_text;
	}


	public void setMoney_record_type_text(String money_record_type_text)
	{
		this.money_record_type_text = money_record_type_text;
	}


	public String getMoney_record_status_text()
	{
		return money_record_status_text;
	}


	public void setMoney_record_status_text(String money_record_status_text)
	{
		this.money_record_status_text = money_record_status_text;
	}


	/**
	 * Parameter order differs from declaration order: money comes before money_record_status_text.
	 * Since every argument is a String, swapped arguments still compile and silently land in the
	 * wrong fields, so match callers to this exact sequence.
	 */
	public Geren_shouzjl(String money_record_id, String money_record_type_text,String money, String money_record_status_text,String money_record_no,
		String add_time, String deal_no, String full_name, String bank, String bank_no, String opening_bank,
		String recharge_type_text, String order_no)
	{
		super();
		this.money_record_id = money_record_id;
		this.money_record_type_text=money_record_type_text;
		this.money = money;
		this.money_record_status_text = money_record_status_text;
		this.money_record_no = money_record_no;
		this.add_time = add_time;
		this.deal_no = deal_no;
		this.full_name = full_name;
		this.bank = bank;
		this.bank_no = bank_no;
		this.opening_bank = opening_bank;
		this.recharge_type_text = recharge_type_text;
		this.order_no = order_no;
	}
}
