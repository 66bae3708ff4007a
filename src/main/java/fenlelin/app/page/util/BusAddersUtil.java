package fenlelin.app.page.util;

public class BusAddersUtil {

	public static double latitude;//纬度
	public static double longitude;//经度
	public static String address;//详细地址
	/**
	 * @return the latitude
	 */
	public static double getLatitude() {
		return latitude;
	}
	/**
	 * @param latitude the latitude to set
	 */
	public static void setLatitude(double latitude) {
		BusAddersUtil.latitude = latitude;
	}
	/**
	 * @return the longitude
	 */
	public static double getLongitude() {
		return longitude;
	}
	/**
	 * @param longitude the longitude to set
	 */
	public static void setLongitude(double longitude) {
		BusAddersUtil.longitude = longitude;
	}
	/**
	 * @return the address
	 */
	public static String getAddress() {
		return address;
	}
	/**
	 * @param address the address to set
	 */
	public static void setAddress(String address) {
		BusAddersUtil.address = address;
	}
	
}
