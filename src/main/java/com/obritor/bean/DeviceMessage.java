/*
 * Maps one row of the device_message table through the ORM annotations, with id as the key column.
 * generateId derives that key from the row's text when no id was assigned.
 */
package com.obritor.bean;

import com.db.orm.annotation.Column;
import com.db.orm.annotation.Id;
import com.db.orm.annotation.Table;

import java.io.Serializable;
import java.util.List;

@Table(name="device_message")
public class DeviceMessage implements Serializable{
	
	@Id
	@Column(name="_id")
	public int id;
	
	@Column(name="type")
	public String type;
	
	@Column(name="service_id")
	public String service_id;
	
	@Column(name="vins_no")
	public String vins_no;
	
	@Column(name="service_status")
	public String service_status;
	
	@Column(name="service_time")
	public String service_time;
	
	@Column(name="view")
	public String view;
	
	@Column(name="add_time")
	public String add_time;
	
	@Column(name="title")
	public String title;
	
	@Column(name="description")
	public String description;
	
	@Column(name="combine")
	public String combine;
	
	@Column(name="current")
	public String current;
	
	@Column(name="content")
	public String content;
	
	@Column(name="detail_title")
	public String detail_title;
	
	@Column(name="detail_id")
	public String detail_id;
	
	@Column(name="read_status")
	public String read_status="1";
	
	public List<DeviceMessage> status;
	
	/**
	 * When id is 0, appends fourteen text fields in this fixed order, with nulls written as
	 * "null", and uses the String hash as id, so equal content gives equal ids. read_status and
	 * status are left out, and reordering the appends changes every derived id.
	 */
	public DeviceMessage generateId() {
		if (id == 0) {
			StringBuffer sb = new StringBuffer();
			sb.append(type).append(service_id).append(service_status).append(service_time).append(vins_no).append(view)
					.append(add_time).append(title).append(description).append(content).append(combine).append(current)
					.append(detail_title).append(detail_id);
			id = sb.toString().hashCode();
		}
		return this;
	}
	
	public int getType(){
		// Throws NumberFormatException when type is null or not an integer.
		return Integer.parseInt(type);
	}
	
}
