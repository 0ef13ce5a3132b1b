package com.quarero.chamahushi.bean;

import java.util.List;

/**
 * A level-one product category with its level-two categories in sub. unit is the unit of
 * quantity for goods of this category.
 */
public class ClassProductBean {

	private int id;
	private String name;
	public String unit;
	private List<TwoProductBean> sub;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<TwoProductBean> getSub() {
		return sub;
	}
}
