/*
 * Record of one group member that extends the sidebar library's SortModel, so member lists can be
 * sorted and indexed by name, and that can be copied with clone.
 */
package com.quarero.chamahushi.bean;

import java.io.Serializable;

import me.zhouzhuo.zzletterssidebar.anotation.Letter;
import me.zhouzhuo.zzletterssidebar.entity.SortModel;

public class GroupUserBean extends SortModel implements Cloneable, Serializable {
	public String id;
	public String group_id;
	public int user_id;
	/**
	 * The Letter annotation marks name as the field the sidebar sorts on.
	 */
	@Letter(isSortField = true)
	public String name;
	public String avatar;
	public String is_disable;
	public String is_top;
	public String updated_at;
	public String created_at;

	/**
	 * Copies through super.clone; on CloneNotSupportedException it prints the trace and returns
	 * null, so callers must handle a null copy.
	 */
	public GroupUserBean clone() {
		try {
			return (GroupUserBean) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}
}
