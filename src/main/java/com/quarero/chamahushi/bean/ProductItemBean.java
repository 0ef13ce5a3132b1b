/*
 * Read-only item line whose name, quantity, unit and amount are all strings.
 */
package com.quarero.chamahushi.bean;

public class ProductItemBean {

	private String name;
	private String num;
	private String unit;
	private String amount;

	public String getName() {
		return name;
	}

	public String getNum() {
		return num;
	}

	public String getUnit() {
		return unit;
	}

	public String getAmount() {
		return amount;
	}
}
