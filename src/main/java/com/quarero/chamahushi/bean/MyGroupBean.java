/*
 * Lightweight group entry with id, name and avatar, all public Strings.
 */
package com.quarero.chamahushi.bean;

public class MyGroupBean {
	public String id;
	public String group_name;
	public String group_avatar;
}
