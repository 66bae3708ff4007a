// Stand-in for the Baidu Location SDK's LocationClient: hands on to Android's LocationManager (GPS and
// network providers) and reports each fix as a BDLocation; the address comes from Android's Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		LocationListener ll = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				deliver(location);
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
		for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			if (lm.getAllProviders().contains(provider)) {
				// Here a scan span under 1000 ms, 0 included, still repeats updates every 1000 ms;
				// the Baidu SDK locates only once for 0.
				lm.requestLocationUpdates(provider, Math.max(option.scanSpan, 1000), 0, ll, Looper.getMainLooper());
			}
		}
	}

	void deliver(Location location) {
		int type = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		String addr = "";
		if (option.isNeedAddress && Geocoder.isPresent()) {
			try {
				List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (list != null && !list.isEmpty() && list.get(0).getMaxAddressLineIndex() >= 0) addr = list.get(0).getAddressLine(0);
			} catch (Exception e) {
				addr = "";
			}
		}
		// Coordinates go on as Android reports them, without the Baidu SDK's conversion to the
		// option's coordinate type.
		BDLocation bd = new BDLocation(location.getLatitude(), location.getLongitude(), type, addr);
		for (BDLocationListener l : listeners) l.onReceiveLocation(bd);
	}
}
