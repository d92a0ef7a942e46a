package com.obritor.bean;

/**
 * One user related to the current device.
 */
public class Sheb_guanlianyh
{
	/**
	 * The only field; nothing else of the user is kept.
	 */
	private String nickname;

	public String getNickname()
	{
		return nickname;
	}
}
