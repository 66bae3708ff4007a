/*
 * Stand-in for the AMap maps SDK (a map renderer that can't be had here): draws a driving route
 * (start and end markers and the line through its steps) on an {@link AMap} as plain state.
 */
package com.amap.api.maps.overlay;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

public class DrivingRouteOverlay {
	protected AMap mAMap;
	protected Context mContext;
	private final DrivePath drivePath;
	private final LatLonPoint start;
	private final LatLonPoint end;
	protected Marker startMarker;
	protected Marker endMarker;
	protected Polyline routeLine;

	public DrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start, LatLonPoint end) {
		this.mContext = context;
		this.mAMap = amap;
		this.drivePath = path;
		this.start = start;
		this.end = end;
	}

	protected int getDriveColor() {
		return Color.parseColor("#537edc");
	}

	/** Placeholder icons: a green square for the start, a red one for the end. */
	protected BitmapDescriptor getStartBitmapDescriptor() {
		return square(Color.GREEN);
	}

	protected BitmapDescriptor getEndBitmapDescriptor() {
		return square(Color.RED);
	}

	private static BitmapDescriptor square(int color) {
		Bitmap b = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return BitmapDescriptorFactory.fromBitmap(b);
	}

	private List<LatLng> points() {
		List<LatLng> list = new ArrayList<LatLng>();
		list.add(latLng(start));
		for (DriveStep step : drivePath.getSteps()) {
			for (LatLonPoint p : step.getPolyline()) list.add(latLng(p));
		}
		list.add(latLng(end));
		return list;
	}

	private static LatLng latLng(LatLonPoint p) {
		return new LatLng(p.getLatitude(), p.getLongitude());
	}

	public void addToMap() {
		startMarker = mAMap.addMarker(new MarkerOptions().position(latLng(start)).icon(getStartBitmapDescriptor()));
		endMarker = mAMap.addMarker(new MarkerOptions().position(latLng(end)).icon(getEndBitmapDescriptor()));
		routeLine = mAMap.addPolyline(new PolylineOptions().addAll(points()).color(getDriveColor()));
	}

	public void removeFromMap() {
		if (startMarker != null) startMarker.remove();
		if (endMarker != null) endMarker.remove();
		if (routeLine != null) routeLine.remove();
	}

	/** Centres the camera on the route, zoomed so that its larger span fits (zoom 3 to 19). */
	public void zoomToSpan() {
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (LatLng p : points()) {
			minLat = Math.min(minLat, p.latitude);
			maxLat = Math.max(maxLat, p.latitude);
			minLng = Math.min(minLng, p.longitude);
			maxLng = Math.max(maxLng, p.longitude);
		}
		double span = Math.max(maxLat - minLat, maxLng - minLng);
		float zoom = span <= 0 ? 19 : (float) Math.max(3, Math.min(19, Math.log(360 / span) / Math.log(2)));
		mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2), zoom));
	}
}
