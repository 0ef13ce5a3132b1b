/*
 * Wraps a single image url string, readable through its getter only.
 */
package com.quarero.chamahushi.bean;

public class ImagesBean {

	private String url;

	public String getUrl() {
		return url;
	}
}
