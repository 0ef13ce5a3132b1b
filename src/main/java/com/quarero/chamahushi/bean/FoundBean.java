/*
 * Only the follower count and the follow flag have setters, so those two can change on an existing
 * object. The other fields are read-only here.
 */
package com.quarero.chamahushi.bean;

import java.util.List;

/**
 * A post of the business feed. is_follow is 1 when I follow it; user is its author.
 */
public class FoundBean {

	private int id;
	private String title;
	private String created_format;
	private int follow_num;
	private int is_follow;
	private List<ImagesBean> images;
	private PersonBean user;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getCreated_format() {
		return created_format;
	}

	public int getFollow_num() {
		return follow_num;
	}

	public void setFollow_num(int follow_num) {
		this.follow_num = follow_num;
	}

	public int getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(int is_follow) {
		this.is_follow = is_follow;
	}

	public List<ImagesBean> getImages() {
		return images;
	}

	public PersonBean getUser() {
		return user;
	}
}
