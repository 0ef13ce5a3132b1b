/*
 * Serializable record of one article whose fields are all public Strings, so timestamps and
 * numeric values arrive as text.
 */
package com.quarero.chamahushi.bean;

import java.io.Serializable;

public class ArticleItemBean implements Serializable {
	public String id;
	public String title;
	public String category;
	public String image;
	public String summary;
	public String content;
	public String num;
	public String state;
	public String created_at;
	public String updated_at;
}
