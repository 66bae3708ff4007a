/*
 * Stand-in for the AMap search SDK (its route-search server can't be had here): the answer to a driving-route query.
 */
package com.amap.api.services.route;

import java.util.List;

import com.amap.api.services.core.LatLonPoint;

public class DriveRouteResult {
	private final LatLonPoint startPos;
	private final LatLonPoint targetPos;
	private final List<DrivePath> paths;

	DriveRouteResult(LatLonPoint startPos, LatLonPoint targetPos, List<DrivePath> paths) {
		this.startPos = startPos;
		this.targetPos = targetPos;
		this.paths = paths;
	}

	public LatLonPoint getStartPos() {
		return startPos;
	}

	public LatLonPoint getTargetPos() {
		return targetPos;
	}

	public List<DrivePath> getPaths() {
		return paths;
	}
}
