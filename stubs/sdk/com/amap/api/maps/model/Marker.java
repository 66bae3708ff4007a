/*
 * Stand-in for the AMap maps SDK (a map renderer that can't be had here): a marker kept on the map as plain state.
 */
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
	private final List<Marker> map;
	private final MarkerOptions options;

	public Marker(List<Marker> map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public MarkerOptions getOptions() {
		return options;
	}

	public void remove() {
		map.remove(this);
	}
}
