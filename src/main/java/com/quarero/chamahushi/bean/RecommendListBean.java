/*
 * A partner row sorted by name in the letters sidebar. It is Serializable together with its
 * TagBean list so a row can be put into an intent.
 */
package com.quarero.chamahushi.bean;

import java.io.Serializable;
import java.util.List;

import me.zhouzhuo.zzletterssidebar.anotation.Letter;
import me.zhouzhuo.zzletterssidebar.entity.SortModel;

/**
 * A recommended business partner. is_add is 1 when the user is already my contact.
 */
public class RecommendListBean extends SortModel implements Serializable {

	private int id;
	/**
	 * name is the sidebar's sort and grouping key, as in PersonBean.
	 */
	@Letter(isSortField = true)
	private String name;
	private String mobile;
	private String avatar;
	private String address;
	private int is_add;
	/**
	 * is_qy is a public string read directly, the same flag that PersonBean and InfoBean carry.
	 */
	public String is_qy;
	private List<TagBean> tags;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAddress() {
		return address;
	}

	public int getIs_add() {
		return is_add;
	}

	public List<TagBean> getTags() {
		return tags;
	}
}
