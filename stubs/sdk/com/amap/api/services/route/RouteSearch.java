/*
 * Stand-in for the AMap search SDK's route search: its server can't be had here. A driving query is
 * answered with the straight line between the two points asked for (one path of one step), delivered
 * asynchronously on the main looper with code 1000 (success), as AMap does.
 */
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

public class RouteSearch {
	public static final int DrivingDefault = 0;

	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		final LatLonPoint from = query.getFromAndTo().getFrom();
		final LatLonPoint to = query.getFromAndTo().getTo();
		DriveStep step = new DriveStep();
		step.setPolyline(new ArrayList<LatLonPoint>(Arrays.asList(from, to)));
		DrivePath path = new DrivePath();
		path.getSteps().add(step);
		List<DrivePath> paths = new ArrayList<DrivePath>();
		paths.add(path);
		final DriveRouteResult result = new DriveRouteResult(from, to, paths);
		final OnRouteSearchListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l != null) l.onDriveRouteSearched(result, 1000);
			}
		});
	}

	public interface OnRouteSearchListener {
		void onDriveRouteSearched(DriveRouteResult result, int code);
	}

	public static class FromAndTo {
		private final LatLonPoint from;
		private final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}

		public LatLonPoint getFrom() {
			return from;
		}

		public LatLonPoint getTo() {
			return to;
		}
	}

	public static class DriveRouteQuery {
		private final FromAndTo fromAndTo;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}

		public FromAndTo getFromAndTo() {
			return fromAndTo;
		}
	}
}
