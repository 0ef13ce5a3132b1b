/*
 * Carries one public field, the name of an article category.
 */
package com.quarero.chamahushi.bean;

public class ArticleCategoryBean {
	public String category_name;
}
