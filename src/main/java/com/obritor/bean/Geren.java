/*
 * Holds five string values (shipped, received, evaluated, sale, balance) with plain getters and
 * setters and no parsing or checks.
 */
package com.obritor.bean;

public class Geren
{
	private String shipped;
	private String received;
	private String evaluated;
	private String sale;
	private String balance;
	
	
	public String getShipped()
	{
		return shipped;
	}


	public void setShipped(String shipped)
	{
		this.shipped = shipped;
	}


	public String getReceived()
	{
		return received;
	}


	public void setReceived(String received)
	{
		this.received = received;
	}


	public String getEvaluated()
	{
		return evaluated;
	}


	public void setEvaluated(String evaluated)
	{
		this.evaluated = evaluated;
	}


	public String getSale()
	{
		return sale;
	}


	public void setSale(String sale)
	{
		this.sale = sale;
	}


	public String getBalance()
	{
		return balance;
	}


	public void setBalance(String balance)
	{
		this.balance = balance;
	}


	/**
	 * This is the only constructor and takes all five values in field order, so creating an
	 * instance always needs every value.
	 */
	public Geren(String shipped, String received, String evaluated, String sale, String balance)
	{
		super();
		this.shipped = shipped;
		this.received = received;
		this.evaluated = evaluated;
		this.sale = sale;
		this.balance = balance;
	}
	
	
	
	
	
}
