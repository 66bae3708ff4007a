// Stand-in for the Baidu Location SDK's LocationClientOption: the options LocationClient reads.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode { Hight_Accuracy }

	LocationMode mode = LocationMode.Hight_Accuracy;
	/**
	 * Stored only; this stub never converts coordinates, unlike Baidu's SDK.
	 */
	String coorType = "gcj02";
	int scanSpan = 0;
	boolean isNeedAddress = false;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
