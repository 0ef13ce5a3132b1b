package com.quarero.chamahushi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The logged-in user as login returns it, and any user found by search. The app keeps it as
 * JSON in the saved login info. Serializable because it travels as the "userBean" extra.
 */
public class UserBean implements Serializable {

	private int id;
	private String token;
	private String rong_token;
	private String mobile;
	private String name;
	private String avatar;
	private String address;
	private String cp_name;
	private int state;
	private int is_cp;
	private int is_master;
	private int num_mobile;
	private int num_unread;
	public String is_qy;
	public String mer_id;
	private List<BusinessBean> tags;

	public int getId() {
		return id;
	}

	public String getToken() {
		return token;
	}

	public String getRong_token() {
		return rong_token;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCp_name() {
		return cp_name;
	}

	public int getState() {
		return state;
	}

	public int getIs_cp() {
		return is_cp;
	}

	public int getIs_master() {
		return is_master;
	}

	public int getNum_mobile() {
		return num_mobile;
	}

	public void setNum_mobile(int num_mobile) {
		this.num_mobile = num_mobile;
	}

	public void setNum_unread(int num_unread) {
		this.num_unread = num_unread;
	}

	public List<BusinessBean> getTags() {
		return tags;
	}

	public void setTags(List<BusinessBean> tags) {
		this.tags = tags;
	}
}
