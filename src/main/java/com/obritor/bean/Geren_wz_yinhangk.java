/*
 * Holds one bank-card entry as strings. No constructor is declared, so instances start with every
 * field null and are filled through setters.
 */
package com.obritor.bean;

public class Geren_wz_yinhangk
{
	private String account;
	private String account_bank;
	private String account_user;
	private String bank;
	private String bank_id;
	
	public String getBank_id()
	{
		return bank_id;
	}
	public void setBank_id(String bank_id)
	{
		this.bank_id = bank_id;
	}

	/**
	 * bank_img, default_bank, tail_number and id are declared among the accessors but are ordinary
	 * private fields like the ones above.
	 */
	private String bank_img;
	/**
	 * default_bank is kept as text, not a boolean, so whatever marks a card as default is passed
	 * through unchanged.
	 */
	private String default_bank;
	public String getDefault_bank()
	{
		return default_bank;
	}
	public void setDefault_bank(String default_bank)
	{
		this.default_bank = default_bank;
	}
	private String tail_number;
	private String id;
	public String getAccount()
	{
		return account;
	}
	public void setAccount(String account)
	{
		this.account = account;
	}
	public String getAccount_bank()
	{
		return account_bank;
	}
	public void setAccount_bank(String account_bank)
	{
		this.account_bank = account_bank;
	}
	public String getId()
	{
		return id;
	}
	public void setId(String id)
	{
		this.id = id;
	}
	public String getBank()
	{
		return bank;
	}
	public void setBank(String bank)
	{
		this.bank = bank;
	}
	public String getBank_img()
	{
		return bank_img;
	}
	public void setBank_img(String bank_img)
	{
		this.bank_img = bank_img;
	}
	public String getAccount_user()
	{
		return account_user;
	}
	public void setAccount_user(String account_user)
	{
		this.account_user = account_user;
	}
	public String getTail_number()
	{
		return tail_number;
	}
	public void setTail_number(String tail_number)
	{
		this.tail_number = tail_number;
	}
	
	
}
