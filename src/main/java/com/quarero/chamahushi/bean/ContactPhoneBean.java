/*
 * A plain holder for the id and the number, each with a getter and a setter.
 */
package com.quarero.chamahushi.bean;

/**
 * One extra phone number of mine.
 */
public class ContactPhoneBean {

	private int id;
	private String mobile;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
