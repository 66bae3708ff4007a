/*
 * Stand-in for the AMap search SDK (its route-search server can't be had here): one step of a driving route.
 */
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

import com.amap.api.services.core.LatLonPoint;

public class DriveStep {
	private List<LatLonPoint> polyline = new ArrayList<LatLonPoint>();

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}

	public void setPolyline(List<LatLonPoint> polyline) {
		this.polyline = polyline;
	}
}
