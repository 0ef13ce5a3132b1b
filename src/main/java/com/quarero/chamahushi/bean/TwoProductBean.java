/*
 * Read-only pair of an int id and a name, the same shape as OtherProductBean.
 */
package com.quarero.chamahushi.bean;

public class TwoProductBean {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
