package com.bridevo.mocar.location.EvilTransform;

/**
 * WGS坐标
 */
public class WGSPointer extends GeoPointer {
	public WGSPointer(){}
	public WGSPointer(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * 转换到GCJ坐标；中国境外不偏移
	 */
	public GCJPointer toGCJPointer(){
		double[] delta = TransformUtil.delta(latitude, longitude);
		return new GCJPointer(latitude + delta[0], longitude + delta[1]);
	}
}
