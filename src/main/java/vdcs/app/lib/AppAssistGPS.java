/*
 * Wraps a Baidu LocationClient that is created on the application context, with an inner listener
 * registered and the vibrator service fetched up front. getLocation sets high-accuracy gcj02
 * options with address lookup and a 5000 ms scan span, records the view for results, and starts
 * the client. Each callback writes latitude, longitude and, for GPS or network fixes, the address
 * into the GPSInfo singleton, then puts the address text into that view. The static getters read
 * the same singleton, so they return the most recent fix from any instance. getLocation must run
 * before a callback arrives, because the listener casts the stored view to TextView.
 */
package vdcs.app.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class AppAssistGPS {
	public LocationClient mLocationClient;
	public GPSLocationListener locListener;
	public Vibrator mVibrator;

	Activity that;
	public TextView latlngTv;
	public View mLocationResult;

	/**
	 * Mode and coordinate type used by every getLocation call.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private String tempcoor="gcj02";

	public AppAssistGPS(Activity that) {
		mLocationClient = new LocationClient(that.getApplicationContext());
		locListener = new GPSLocationListener();
		mLocationClient.registerLocationListener(locListener);

		mVibrator = (Vibrator) that.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void getLocation(View view) {
		LocationClientOption option = new LocationClientOption();
		
		option.setLocationMode(tempMode);
    	option.setCoorType(tempcoor);
    	int span = 5000;
        // Interval in milliseconds between location requests.
        option.setScanSpan(span);
        
        option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		// Stored before start so the listener has a target when the first result arrives.
		mLocationResult = view;

		mLocationClient.start();
	}
	
	
	/**
	 * Creates the client and listener without starting location requests.
	 */
	public static AppAssistGPS monitor(Activity that) {
	    return new AppAssistGPS(that);
	}

	public static AppAssistGPS locationView(Activity that, View view) {
	    return monitorView(that, view);
	}
	
	/**
	 * Creates an instance and starts location requests at once, with results shown in view.
	 */
	public static AppAssistGPS monitorView(Activity that, View view) {
		AppAssistGPS oGPS = new AppAssistGPS(that);
		oGPS.getLocation(view);
		return oGPS;
	}

	public class GPSLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stays empty for fix types other than GPS or network, so the view is then cleared to
			// an empty string.
			String locationstr = "";
			// Shared singleton, so this fix is what getLat and getLng return afterwards.
			GPSInfo gps = GPSInfo.getInstance();
			
            gps.setLat(location.getLatitude());
            gps.setLng(location.getLongitude());
            
            if (location.getLocType() == BDLocation.TypeGpsLocation){
                //当前为GPS定位结果
                locationstr = location.getAddrStr();
                gps.setAddress(location.getAddrStr());
            }
            else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
                // 网络定位结果
                locationstr = location.getAddrStr();
                gps.setAddress(location.getAddrStr());
            }

            // latlngTv is public and is passed to GPSInfo as it stands.
            gps.setView(latlngTv);
            ((TextView)mLocationResult).setText(locationstr);
		}

	}

	public static double getLng() {
	    return GPSInfo.getInstance().getLng();
	}

	public static double getLat() {
	    return GPSInfo.getInstance().getLat();
	}

}
