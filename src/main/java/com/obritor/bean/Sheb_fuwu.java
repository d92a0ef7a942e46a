/*
 * Wraps a single Sheb_fuwu_center_info, which is read and replaced through its accessors and stays
 * null until set.
 */
package com.obritor.bean;

public class Sheb_fuwu {
	
	
	private Sheb_fuwu_center_info center_info;


	public Sheb_fuwu_center_info getCenter_info() {
		return center_info;
	}
	
	public void setCenter_info(Sheb_fuwu_center_info center_info) {
		this.center_info = center_info;
	}
 

}
