/*
 * Read-only goods line of an order. Unlike GoodsBean, num and unit_price are doubles here, so the
 * JSON must give them as numbers.
 */
package com.quarero.chamahushi.bean;

/**
 * One goods line of an order as the server returns it.
 */
public class GoodsDetailBean {

	private String name;
	private double num;
	private String unit;
	private double unit_price;
	private String amount;
	private String category;
	private String category_sub;
	private String category3;
	private String category4;
	/**
	 * These three discount fields are public with no getters, so callers read them directly.
	 */
	public String origin_amount;
	public String discount_rate;
	public String discount_amount;

	public String getName() {
		return name;
	}

	public double getNum() {
		return num;
	}

	public String getUnit() {
		return unit;
	}

	public double getUnit_price() {
		return unit_price;
	}

	public String getAmount() {
		return amount;
	}

	public String getCategory() {
		return category;
	}

	public String getCategory_sub() {
		return category_sub;
	}

	public String getCategory3() {
		return category3;
	}

	public String getCategory4() {
		return category4;
	}
}
