package com.quarero.chamahushi.bean;

import java.io.Serializable;

/**
 * One step in an order's history. Serializable because the list travels as the "logs" extra.
 */
public class LogsBean implements Serializable {

	private String content;
	private String created_at;

	public String getContent() {
		return content;
	}

	public String getCreated_at() {
		return created_at;
	}
}
