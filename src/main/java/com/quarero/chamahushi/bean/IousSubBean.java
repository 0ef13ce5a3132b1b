/*
 * Holds one order record with buyer and seller names and a set of bt_ values, exposed through
 * plain getters and setters that store and return values unchanged, with no validation.
 */
package com.quarero.chamahushi.bean;

public class IousSubBean {

	private String order_no;
	/**
	 * Stored as a float, so decimal amounts are approximate: 0.1f is held as about 0.100000001,
	 * and sums of many values can drift in the last digits.
	 */
	private float amount;
	private String buyer_name;
	private String seller_name;
	/**
	 * Unlike bt_return_amount, this amount is a String, so arithmetic or comparison between the
	 * two needs parsing first, and parsing fails on non-numeric text.
	 */
	private String bt_amount;
	private float bt_return_amount;
	private String bt_return_time;
	private int bt_state;
	private int bt_is_clear;
	private String created_at;

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public String getBuyer_name() {
		return buyer_name;
	}

	public void setBuyer_name(String buyer_name) {
		this.buyer_name = buyer_name;
	}

	public String getSeller_name() {
		return seller_name;
	}

	public void setSeller_name(String seller_name) {
		this.seller_name = seller_name;
	}

	public String getBt_amount() {
		return bt_amount;
	}

	public void setBt_amount(String bt_amount) {
		this.bt_amount = bt_amount;
	}

	public float getBt_return_amount() {
		return bt_return_amount;
	}

	public void setBt_return_amount(float bt_return_amount) {
		this.bt_return_amount = bt_return_amount;
	}

	public String getBt_return_time() {
		return bt_return_time;
	}

	public void setBt_return_time(String bt_return_time) {
		this.bt_return_time = bt_return_time;
	}

	public int getBt_state() {
		return bt_state;
	}

	public void setBt_state(int bt_state) {
		this.bt_state = bt_state;
	}

	public int getBt_is_clear() {
		return bt_is_clear;
	}

	public void setBt_is_clear(int bt_is_clear) {
		this.bt_is_clear = bt_is_clear;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
}
