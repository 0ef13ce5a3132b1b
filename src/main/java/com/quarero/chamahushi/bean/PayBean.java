/*
 * Pairs an order number with a tn string, read and written through plain accessors.
 */
package com.quarero.chamahushi.bean;

public class PayBean {

	private String order_no;
	private String tn;

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public String getTn() {
		return tn;
	}

	public void setTn(String tn) {
		this.tn = tn;
	}
}
