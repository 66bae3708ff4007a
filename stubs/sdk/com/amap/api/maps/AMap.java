/*
 * Stand-in for the AMap maps SDK (a map renderer that can't be had here): the map, keeping its
 * markers, lines and camera as plain state (nothing is drawn).
 */
package com.amap.api.maps;

import java.util.ArrayList;
import java.util.List;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

public class AMap {
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private CameraPosition camera;

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(markers, options);
		markers.add(m);
		return m;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline p = new Polyline(polylines, options);
		polylines.add(p);
		return p;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.position;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public List<Marker> getMapScreenMarkers() {
		return markers;
	}

	/** Stand-in only: the lines on the map. */
	public List<Polyline> getPolylines() {
		return polylines;
	}
}
