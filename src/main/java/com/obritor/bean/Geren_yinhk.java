package com.obritor.bean;

/**
 * The bank card a withdrawal goes to: holder name, bank, card number and opening branch.
 */
public class Geren_yinhk
{
	private String id;
	private String full_name;
	private String title;
	private String bank_no;
	private String opening_bank;

	/**
	 * Held as text, so leading zeros and long card numbers stay exactly as given.
	 */
	public String getId()
	{
		return id;
	}

	public String getFull_name()
	{
		return full_name;
	}

	public String getTitle()
	{
		return title;
	}

	public String getBank_no()
	{
		return bank_no;
	}

	public String getOpening_bank()
	{
		return opening_bank;
	}
}
