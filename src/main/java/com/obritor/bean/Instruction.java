/*
 * Maps one row of the Instruction table. content is a comma-separated record: getHeart splits it,
 * and getLatlng reads its second part as "lat;lng". When content is null, lat, lng and heart are
 * read instead. getHash computes hash_value and also fills type and time_month.
 */
package com.obritor.bean;

import com.amap.api.maps.model.LatLng;
import com.obritor.support.utils.Utils;
import com.db.orm.annotation.Column;
import com.db.orm.annotation.Id;
import com.db.orm.annotation.Table;

import java.math.BigDecimal;

@Table(name = "Instruction")
public class Instruction {

	@Column(name = "_id")
	@Id
	public int _id;

	@Column(name = "hash_value")
	public String hash_value;

	@Column(name = "vins_no")
	public String vins_no;

	@Column(name = "type")
	public String type;

	@Column(name = "content")
	private String content;

	@Column(name = "add_time")
	public String add_time;

	@Column(name = "time_month")
	public String time_month = "0";

	@Column(name = "lng")
	public String lng;

	@Column(name = "lat")
	public String lat;

	@Column(name = "heart")
	public String heart;

	@Column(name = "distance")
	public String distance;

	/**
	 * With no content but a heart value, that value sits in the middle slot, as in {"0", heart,
	 * "0"}. Content shorter than three characters, such as "12", yields {"0","0","0"}.
	 */
	public String[] getHeart() {
		if (content == null && heart != null) {
			return new String[] { "0", heart, "0" };
		}
		String[] ss = content.split(",");
		if (content.length() < 3) {
			ss = new String[] { "0", "0", "0" };
		}
		return ss;
	}

	public double[] getLatlng() {
		if (content == null) {
			if (Utils.valueOf(lat) == 0 || Utils.valueOf(lng) == 0) {
				return new double[] { 0d, 0d };
			}
			return new double[] { new BigDecimal(lat).doubleValue(), new BigDecimal(lng).doubleValue() };
		}
		// Content "x,30.5;120.1" yields 30.5 and 120.1. A coordinate that truncates to 0, i.e. one
		// strictly between -1 and 1, makes the method return {0, 0}.
		String[] latlngs = getHeart()[1].split(";");
		if (latlngs.length < 2) {
			return new double[] { 0d, 0d };
		}
		LatLng ll = new LatLng(new BigDecimal(latlngs[0]).doubleValue(), new BigDecimal(latlngs[1]).doubleValue());
		if ((int) ll.latitude == 0 || (int) ll.longitude == 0) {
			return new double[] { 0d, 0d };
		}
		return new double[] { new BigDecimal(latlngs[0]).doubleValue(), new BigDecimal(latlngs[1]).doubleValue() };
	}

	public String getHash() {
		// The hash is taken before type may be overwritten below, so it reflects the old type.
		hash_value = String.valueOf(_id + type + content + add_time).hashCode() + "";
		if (heart != null) {
			type = "14";
		}
		if (add_time != null)
			time_month = add_time.split("-")[1];
		return hash_value;
	}
}
