/*
 * Pairs a balance string with a list of bank-card entries. The getter returns the stored list
 * itself, not a copy.
 */
package com.obritor.bean;

import java.util.List;

public class Geren_wz_yue
{
	List<Geren_wz_yinhangk> bank_list;
	String user_balance;
	public String getUser_balance()
	{
		return user_balance;
	}

	public void setUser_balance(String user_balance)
	{
		this.user_balance = user_balance;
	}

	public List<Geren_wz_yinhangk> getBank_list()
	{
		return bank_list;
	}

	public void setBank_list(List<Geren_wz_yinhangk> bank_list)
	{
		this.bank_list = bank_list;
	}
	
	
}
