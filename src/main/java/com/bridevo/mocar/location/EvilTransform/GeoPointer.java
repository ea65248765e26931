package com.bridevo.mocar.location.EvilTransform;

/**
 * 坐标点（纬度、经度，单位为度）
 */
public abstract class GeoPointer {
	protected double latitude;
	protected double longitude;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
