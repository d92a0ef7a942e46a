/*
 * Holds the logged-in user's fields as strings and answers three questions from them: logged in
 * when id is non-empty, has a device when vins_no is non-empty, and trade password set when is_set
 * is exactly "1".
 */
package com.obritor.bean;

/**
 * The logged-in user (the data of AppCommon/Login), kept by Config. An empty one means logged out.
 */
public class LoginInfo {
	String id;
	String user_key;
	String username;
	String nickname;
	String card_no;
	String img_head;
	String vins_no;
	String imsi;
	String is_set;

	/**
	 * Treats null and the empty string alike as absent, so an id of "" counts as logged out.
	 */
	static boolean has(String s) {
		return s != null && s.length() > 0;
	}

	/** Logged in. */
	public boolean isValid() {
		return has(id);
	}

	public boolean hasDevice() {
		return has(vins_no);
	}

	/** The trade password is set. */
	public boolean isSet() {
		// Compared from the literal side, so a null is_set gives false instead of throwing; "0" or
		// any other text is false too.
		return "1".equals(is_set);
	}

	public String getId() {
		return id;
	}

	public String getUser_key() {
		return user_key;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getCard_no() {
		return card_no;
	}

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}

	public String getImg_head() {
		return img_head;
	}

	public void setImg_head(String img_head) {
		this.img_head = img_head;
	}

	public String getVins_no() {
		return vins_no;
	}

	public void setVins_no(String vins_no) {
		this.vins_no = vins_no;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getIs_set() {
		return is_set;
	}

	public void setIs_set(String is_set) {
		this.is_set = is_set;
	}
}
