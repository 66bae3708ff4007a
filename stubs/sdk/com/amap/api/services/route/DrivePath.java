/*
 * Stand-in for the AMap search SDK (its route-search server can't be had here): a driving route, a list of steps.
 */
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class DrivePath {
	private List<DriveStep> steps = new ArrayList<DriveStep>();

	public List<DriveStep> getSteps() {
		return steps;
	}

	public void setSteps(List<DriveStep> steps) {
		this.steps = steps;
	}
}
