/*
 * Maps one row of message_details, keyed by detail_id. The two constructors differ only in whether
 * detail_id arrives as an int or as a string.
 */
package com.obritor.bean;

import com.db.orm.annotation.Column;
import com.db.orm.annotation.Id;
import com.db.orm.annotation.Table;

import java.io.Serializable;

@Table(name = "message_details")
public class MessageDetails implements Serializable{
	@Id
	@Column(name = "detail_id")
	public int detail_id;
	
	@Column(name = "notice_id")
	public int notice_id;
	
	@Column(name = "detail_title")
	public String detail_title;
	
	@Column(name = "content")
	public String content;
	
	@Column(name = "view")
	public String view;
	
	@Column(name = "add_time")
	public String add_time;

	public MessageDetails(){}
	
	public MessageDetails(int notice_id,int detail_id,String detail_title,String content,String view,String add_time)
	{
		this.notice_id = notice_id;
		this.detail_id = detail_id;
		this.detail_title = detail_title;
		this.content = content;
		this.view = view;
		this.add_time = add_time;
	}
	
	public MessageDetails(int notice_id,String detail_id,String detail_title,String content,String view,String add_time)
	{
		this.notice_id = notice_id;
		// The leading "0" makes an empty string parse to 0 and turns "12" into "012", which is 12.
		// A null becomes "0null" and throws NumberFormatException.
		this.detail_id = Integer.valueOf("0" + detail_id);
		this.detail_title = detail_title;
		this.content = content;
		this.view = view;
		this.add_time = add_time;
	}
	
}
