package com.quarero.chamahushi.bean;

import java.util.List;

/**
 * A province of assets/province_data.json: province, then its cities, then each city's areas.
 */
public class AreaRootBean {

	private String name;
	private List<City> child;

	public String getName() {
		return name;
	}

	public List<City> getChild() {
		return child;
	}

	public static class City {
		private String name;
		private List<Area> child;

		public String getName() {
			return name;
		}

		public List<Area> getChild() {
			return child;
		}
	}

	public static class Area {
		private String name;

		public String getName() {
			return name;
		}
	}
}
