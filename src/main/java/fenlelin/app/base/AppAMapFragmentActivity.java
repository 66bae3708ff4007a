/*
 * Base for map pages. onCreate builds the subclass view, binds the MapView to its AMap, sets up
 * route search if the subclass asks for it, and then starts location updates. Each location fix
 * goes through setMyLocation, which reverse-geocodes it, stores the position in the fields and in
 * ua, and then calls getMyAddress to recentre the map and place the optional centre marker.
 * setDriverPath starts an asynchronous drive-route query; its answer arrives in
 * onDriveRouteSearched and replaces any earlier overlay. The lifecycle overrides forward resume,
 * pause, save and destroy to the MapView, and onDestroy also stops location updates.
 */
package fenlelin.app.base;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;

import java.util.List;
import java.util.Locale;

import vdcs.app.AppPageFragmentActivity;
import vdcs.util.code.utilJSONArray;

/**
 * 带地图的页面：地图生命周期、定位（Android LocationManager）与驾车路线
 */
public abstract class AppAMapFragmentActivity extends AppPageFragmentActivity implements RouteSearch.OnRouteSearchListener {

	/**
	 * Last known position; both stay 0 until the first fix arrives.
	 */
	public double my_lat = 0, my_lng = 0;
	/**
	 * Empty when no geocoder is present, when the lookup fails or when it returns no address line.
	 */
	public String my_address = "";

	protected MapView mapView;
	protected AMap aMap;
	protected MyDrivingRouteOverlay drivingRouteOverlay;
	private RouteSearch routeSearch;
	private Marker centerMarker;
	private LocationManager locationManager;
	/**
	 * One listener is registered for both providers, so a fix from either GPS or network lands in
	 * setMyLocation; onDestroy unregisters it.
	 */
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			setMyLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		mapView = $(initMapViewId());
		if (mapView != null) {
			// The MapView gets onCreate with the saved state before getMap and before the other
			// lifecycle calls forwarded below.
			mapView.onCreate(savedInstanceState);
			aMap = mapView.getMap();
		}
		// routeSearch stays null when the subclass declines routes, which makes setDriverPath do
		// nothing.
		if (setDriverRoute()) {
			routeSearch = new RouteSearch(this);
			routeSearch.setRouteSearchListener(this);
		}
		startLocation();
	}

	/**
	 * 定位：GPS 与网络两种来源，每次定位结果交给 setMyLocation
	 */
	private void startLocation() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) return;
		// Both providers are requested. A provider the device lacks is skipped, and a missing
		// permission for one is logged without stopping the other.
		for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			try {
				if (locationManager.getAllProviders().contains(provider)) {
					// Updates come at most every 5000 ms with no minimum distance, delivered on
					// the main looper so the listener can touch the map directly.
					locationManager.requestLocationUpdates(provider, 5000, 0, locationListener, Looper.getMainLooper());
				}
			} catch (SecurityException e) {
				debugx("AppAMapFragmentActivity", "no location permission: " + provider);
			}
		}
	}

	/**
	 * 记下当前位置（字段与 ua 的 my_lng/my_lat/my_address），再调 getMyAddress
	 */
	protected void setMyLocation(Location location) {
		my_lat = location.getLatitude();
		my_lng = location.getLongitude();
		my_address = "";
		// With one result requested, only the first address line of the first address is kept.
		if (Geocoder.isPresent()) {
			try {
				List<Address> list = new Geocoder(this, Locale.getDefault()).getFromLocation(my_lat, my_lng, 1);
				if (list != null && !list.isEmpty() && list.get(0).getMaxAddressLineIndex() >= 0) {
					my_address = list.get(0).getAddressLine(0);
				}
			} catch (Exception e) {
				// Any geocoder failure leaves the address empty instead of aborting the update.
				my_address = "";
			}
		}
		// The position is also written to ua as strings, e.g. a latitude of 31.2 is stored as
		// "31.2".
		ua.set("my_lng", String.valueOf(my_lng));
		ua.set("my_lat", String.valueOf(my_lat));
		ua.set("my_address", my_address);
		getMyAddress();
	}

	/**
	 * 每次定位后调用：地图移到当前位置，需要时在中心放标记
	 */
	public void getMyAddress() {
		// Does nothing while there is no map, e.g. when the layout has no MapView.
		if (aMap == null) return;
		LatLng latLng = new LatLng(my_lat, my_lng);
		// Zoom 17 is applied on every fix, so the camera returns to the current position after
		// each update even if the user panned away.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
		if (setMarkercenter()) {
			// The old marker is removed first, so at most one centre marker exists.
			if (centerMarker != null) centerMarker.remove();
			centerMarker = aMap.addMarker(new MarkerOptions().position(latLng));
		}
	}

	/**
	 * 查询 start 到 end 的驾车路线，结果画在地图上（drivingRouteOverlay）
	 */
	public void setDriverPath(LatLonPoint start, LatLonPoint end) {
		// Returns silently when setDriverRoute() was false in onCreate.
		if (routeSearch == null) return;
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, end);
		// Asynchronous; the result comes back through onDriveRouteSearched, because this activity
		// was registered as the listener.
		routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, null, null, ""));
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int code) {
		// Any code other than 1000, a missing or empty path list, or no map shows the same tip and
		// leaves the existing overlay in place.
		if (code != 1000 || result == null || result.getPaths() == null || result.getPaths().isEmpty() || aMap == null) {
			tips("无法获得路径信息");
			return;
		}
		// Only the first returned path is drawn, and the previous overlay is cleared so repeated
		// queries don't stack routes.
		if (drivingRouteOverlay != null) drivingRouteOverlay.removeFromMap();
		DrivePath path = result.getPaths().get(0);
		drivingRouteOverlay = new MyDrivingRouteOverlay(this, aMap, path, result.getStartPos(), result.getTargetPos());
		drivingRouteOverlay.addToMap();
		drivingRouteOverlay.zoomToSpan();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mapView != null) mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mapView != null) mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapView != null) mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener so that location updates stop reaching a destroyed activity.
		if (locationManager != null) locationManager.removeUpdates(locationListener);
		if (mapView != null) mapView.onDestroy();
	}

	/** 初始化控件，onCreate 中调用 */
	public abstract void initView();

	/** 地图 MapView 的 id */
	public abstract int initMapViewId();

	/** 搜索框的 id，0 为没有 */
	public abstract int initSearchTextViewId();

	/** 是否在当前位置放中心标记 */
	public abstract boolean setMarkercenter();

	/** 是否查询并画驾车路线 */
	public abstract boolean setDriverRoute();

	/** 搜索结果列表 */
	public abstract void setSearchList(utilJSONArray arr);
}
