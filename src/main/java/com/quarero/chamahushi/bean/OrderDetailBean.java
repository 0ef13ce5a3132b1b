/*
 * Full order as read for the detail screen. It holds the order header fields, the seller's bank
 * card, the numeric goods lines and the order's history. There are no setters; the object is
 * filled from the server JSON.
 */
package com.quarero.chamahushi.bean;

import java.util.List;

/**
 * seller is the seller's user id. logs must not be empty: the screen shows the last one.
 */
public class OrderDetailBean {

	/**
	 * order_no is text, not a number, so it can be passed on unchanged.
	 */
	private String order_no;
	private String created_at;
	private String amount;
	private int state;
	private int seller;
	private String buyer_name;
	private String seller_name;
	private String seller_bank_card;
	private int is_bt;
	private int bt_state;
	/**
	 * goods uses GoodsDetailBean, whose num and unit_price are doubles rather than strings.
	 */
	private List<GoodsDetailBean> goods;
	/**
	 * The screen reads the last element, so an empty or null list fails there.
	 */
	private List<LogsBean> logs;

	public String getOrder_no() {
		return order_no;
	}

	public String getCreated_at() {
		return created_at;
	}

	public String getAmount() {
		return amount;
	}

	public int getState() {
		return state;
	}

	public int getSeller() {
		return seller;
	}

	public String getBuyer_name() {
		return buyer_name;
	}

	public String getSeller_name() {
		return seller_name;
	}

	public String getSeller_bank_card() {
		return seller_bank_card;
	}

	public int getIs_bt() {
		return is_bt;
	}

	public int getBt_state() {
		return bt_state;
	}

	public List<GoodsDetailBean> getGoods() {
		return goods;
	}

	public List<LogsBean> getLogs() {
		return logs;
	}
}
