/*
 * Public-field record for a group, with id, uid and state held as ints.
 */
package com.quarero.chamahushi.bean;

public class CreateGroupBean {
	public String group_name;
	public int uid;
	public int state;
	public String updated_at;
	public String create_at;
	public int id;
}
