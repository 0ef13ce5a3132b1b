/*
 * Public-field record of one group, including its avatar and timestamps.
 */
package com.quarero.chamahushi.bean;

public class GroupInfoBean {
	public int id;
	public String group_name;
	public int uid;
	public int state;
	public String created_at;
	public String updated_at;
	public String group_avatar;
}
