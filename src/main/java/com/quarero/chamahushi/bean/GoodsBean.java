/*
 * Holds one goods line as strings so the whole list can be written with Gson and carried in an
 * intent as a Serializable list. OfferOrderActivity creates and edits these lines, totals their
 * amounts and posts them as the order's goods JSON.
 */
package com.quarero.chamahushi.bean;

import java.io.Serializable;

/**
 * A goods line of an order being drawn up; every value is text, num included. The list is
 * sent to the server as JSON and passed between screens as the "selectdata" extra.
 */
public class GoodsBean implements Serializable {

	private String name;
	private String num;
	private String unit;
	private String unit_price;
	/**
	 * amount must be a numeric string: OfferOrderActivity passes it to new BigDecimal and
	 * Double.parseDouble, so null or non-numeric text throws. A picked product that is still at
	 * "0" is rejected at commit.
	 */
	private String amount;
	private String category;
	/**
	 * category_sub, category3 and category4 have setters but no getters; Gson reads fields
	 * directly, so they still appear in the serialized goods JSON.
	 */
	private String category_sub;
	private String category3;
	private String category4;
	/**
	 * The discount fields are text like the rest and are written out with the line. Nothing in
	 * this bean checks them against amount.
	 */
	private String origin_amount;
	private String discount_rate;
	private String discount_amount;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getUnit_price() {
		return unit_price;
	}

	public void setUnit_price(String unit_price) {
		this.unit_price = unit_price;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCategory_sub(String category_sub) {
		this.category_sub = category_sub;
	}

	public void setCategory3(String category3) {
		this.category3 = category3;
	}

	public void setCategory4(String category4) {
		this.category4 = category4;
	}

	public String getOrigin_amount() {
		return origin_amount;
	}

	public void setOrigin_amount(String origin_amount) {
		this.origin_amount = origin_amount;
	}

	public String getDiscount_rate() {
		return discount_rate;
	}

	public void setDiscount_rate(String discount_rate) {
		this.discount_rate = discount_rate;
	}

	public String getDiscount_amount() {
		return discount_amount;
	}

	public void setDiscount_amount(String discount_amount) {
		this.discount_amount = discount_amount;
	}
}
