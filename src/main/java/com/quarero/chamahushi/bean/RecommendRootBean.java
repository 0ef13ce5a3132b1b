/*
 * Wraps a list of RecommendListBean entries behind one getter and setter.
 */
package com.quarero.chamahushi.bean;

import java.util.List;

public class RecommendRootBean {

	private List<RecommendListBean> list;

	public List<RecommendListBean> getList() {
		return list;
	}

	public void setList(List<RecommendListBean> list) {
		this.list = list;
	}
}
