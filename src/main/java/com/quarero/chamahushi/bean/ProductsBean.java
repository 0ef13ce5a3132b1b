package com.quarero.chamahushi.bean;

/**
 * A product of a category. num is the quantity picked on this device and is not sent by the
 * server.
 */
public class ProductsBean {

	private String name;
	private String unit;
	private int num;

	public String getName() {
		return name;
	}

	public String getUnit() {
		return unit;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
