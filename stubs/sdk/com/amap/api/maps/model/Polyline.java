/*
 * Stand-in for the AMap maps SDK (a map renderer that can't be had here): a line kept on the map as plain state.
 */
package com.amap.api.maps.model;

import java.util.List;

public class Polyline {
	private final List<Polyline> map;
	private final PolylineOptions options;

	public Polyline(List<Polyline> map, PolylineOptions options) {
		this.map = map;
		this.options = options;
	}

	public PolylineOptions getOptions() {
		return options;
	}

	public void remove() {
		map.remove(this);
	}
}
