package com.quarero.chamahushi.bean;

import java.io.Serializable;

/**
 * A business-scope label. Serializable because lists of it travel as the "data" extra.
 */
public class BusinessBean implements Serializable {

	private String name;

	public String getName() {
		return name;
	}

	/**
	 * Equal by name: the tags passed in by Intent are copies of the labels' beans, and the
	 * selection lists find and remove them with contains and remove.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof BusinessBean)) return false;
		String other = ((BusinessBean) o).name;
		return name == null ? other == null : name.equals(other);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}
}
