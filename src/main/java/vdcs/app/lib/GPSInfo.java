/*
 * Holds one process-wide location fix, with coordinates and an address set by callers; the
 * coordinates can be read back or written into a TextView.
 */
package vdcs.app.lib;

import android.widget.TextView;

/**
 * 最近一次定位结果（AppAssistGPS写入）
 */
public class GPSInfo {
	private static GPSInfo instance;
	private double lat;
	private double lng;
	private String address = "";

	public static synchronized GPSInfo getInstance() {
		if (instance == null) instance = new GPSInfo();
		return instance;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * 显示经纬度的控件（可为空）
	 */
	public void setView(TextView view) {
		// Shows the text as "lat,lng". Before any setter runs, both fields are 0.0, so the view
		// shows 0.0,0.0. A null view is ignored.
		if (view != null) view.setText(lat + "," + lng);
	}
}
