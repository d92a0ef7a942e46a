/*
 * Holds one notice and the ids and titles of its neighbours.
 */
package com.obritor.bean;

public class NoticeInfo
{
	public String pre_id, pre_title;
	public String next_id, next_title;
	public String id, add_time, author, content, title, update_time;
}
