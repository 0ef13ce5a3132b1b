package com.quarero.chamahushi.bean;

/**
 * A level-three or level-four product category.
 */
public class OtherProductBean {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
