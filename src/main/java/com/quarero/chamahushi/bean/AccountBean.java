package com.quarero.chamahushi.bean;

/**
 * One account of my company. created_at is "yyyy-MM-dd HH:mm:ss"; state drives the row's action.
 */
public class AccountBean {

	private int id;
	private String name;
	private String mobile;
	private int state;
	private String created_at;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public int getState() {
		return state;
	}

	public String getCreated_at() {
		return created_at;
	}
}
