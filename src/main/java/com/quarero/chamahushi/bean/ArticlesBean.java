/*
 * Pairs a list of article categories with a list of article items.
 */
package com.quarero.chamahushi.bean;

import java.util.List;

public class ArticlesBean {
	public List<ArticleCategoryBean> category;
	public List<ArticleItemBean> list;
}
