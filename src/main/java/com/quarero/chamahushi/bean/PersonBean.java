/*
 * A contact row that the letters sidebar groups and sorts through SortModel, and that can be
 * copied with clone().
 */
package com.quarero.chamahushi.bean;

import java.io.Serializable;

import me.zhouzhuo.zzletterssidebar.anotation.Letter;
import me.zhouzhuo.zzletterssidebar.entity.SortModel;

/**
 * A contact in the address book lists, sorted by name in the letters sidebar.
 */
public class PersonBean extends SortModel implements Cloneable, Serializable {

	private int id;
	@Letter(isSortField = true)
	private String name;
	private String avatar;
	private String mobile;
	public String is_qy;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getMobile() {
		return mobile;
	}

	/**
	 * Shallow field copy through super.clone(), so the strings are shared. If
	 * CloneNotSupportedException is thrown, it prints the trace and returns null.
	 */
	public PersonBean clone() {
		try {
			return (PersonBean) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}
}
