/*
 * Minimal article reference holding only an id and a title.
 */
package com.quarero.chamahushi.bean;

public class HomeArticleBean {
	public String id;
	public String title;
}
