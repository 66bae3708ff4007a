/*
 * Stand-in for the AMap maps SDK (a map renderer that can't be had here): what a line shows.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
	private final List<LatLng> points = new ArrayList<LatLng>();
	private int color;

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng p : points) this.points.add(p);
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}
}
