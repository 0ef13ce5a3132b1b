package com.quarero.chamahushi.bean;

/**
 * A system message. jump_id is the order number or user id the message opens, by type.
 */
public class MessageDetailsBean {

	private int type;
	private String title;
	private String content;
	private long jump_id;
	private String created_at;
	private String updated_at;

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public long getJump_id() {
		return jump_id;
	}

	public String getCreated_at() {
		return created_at;
	}

	public String getUpdated_at() {
		return updated_at;
	}
}
