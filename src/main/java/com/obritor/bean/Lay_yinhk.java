package com.obritor.bean;

/**
 * One choice of a pop-up list (a bank, a refund reason); the list shows its title.
 */
public class Lay_yinhk
{
	private String id;
	private String title;

	public String getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	/**
	 * Lists that show the item as text get its title; null when the title is unset.
	 */
	@Override
	public String toString()
	{
		return title;
	}
}
