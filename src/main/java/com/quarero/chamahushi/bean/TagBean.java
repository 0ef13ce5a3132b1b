/*
 * A single tag name. It is Serializable so the tag lists held by Serializable beans can be
 * serialized with them.
 */
package com.quarero.chamahushi.bean;

import java.io.Serializable;

public class TagBean implements Serializable {

	private String name;

	public String getName() {
		return name;
	}
}
