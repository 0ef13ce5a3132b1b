/*
 * Pairs a list of IousSubBean rows with a total amount kept as text and a total count as an int.
 */
package com.quarero.chamahushi.bean;

import java.util.List;

public class IousBean {

	private String total_amount;
	private int total_num;
	private List<IousSubBean> lists;

	public String getTotal_amount() {
		return total_amount;
	}

	public int getTotal_num() {
		return total_num;
	}

	public List<IousSubBean> getLists() {
		return lists;
	}
}
