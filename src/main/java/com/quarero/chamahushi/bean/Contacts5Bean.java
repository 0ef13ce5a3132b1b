/*
 * Plain record of one contact: id, name, mobile and avatar, all Strings.
 */
package com.quarero.chamahushi.bean;

public class Contacts5Bean {
	public String id;
	public String name;
	public String mobile;
	public String avatar;
}
