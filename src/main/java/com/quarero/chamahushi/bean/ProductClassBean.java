/*
 * Holds a float total_amount beside a list of ProductItemBean entries; the total is set directly,
 * not summed from the list.
 */
package com.quarero.chamahushi.bean;

import java.util.List;

public class ProductClassBean {

	private float total_amount;
	private List<ProductItemBean> lists;

	public float getTotal_amount() {
		return total_amount;
	}

	public void setTotal_amount(float total_amount) {
		this.total_amount = total_amount;
	}

	public List<ProductItemBean> getLists() {
		return lists;
	}

	public void setLists(List<ProductItemBean> lists) {
		this.lists = lists;
	}
}
