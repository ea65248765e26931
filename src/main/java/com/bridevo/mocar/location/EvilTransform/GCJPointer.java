/*
 * Holds a GCJ latitude and longitude and converts it to WGS in one of two ways: a single
 * subtraction of TransformUtil.delta, or a bisection that turns candidate WGS points back into GCJ
 * and narrows the search box until the result lands within 1e-6 of this point.
 */
package com.bridevo.mocar.location.EvilTransform;

/**
 * GCJ坐标
 */
public class GCJPointer extends GeoPointer {
	public GCJPointer(){}
	public GCJPointer(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	/**
	 * 转换到WGS坐标，此转换是不精准的
	 * @return
	 */
	public WGSPointer toWGSPointer(){
		// delta is computed from this GCJ point's own coordinates and subtracted once, with no
		// correction.
		double[] delta = TransformUtil.delta(latitude, longitude);
		return new WGSPointer(latitude - delta[0], longitude -  delta[1]);
	}
	
	/**
	 * 转换到WGS坐标，用二分法的方式逼近原始的WGS坐标
	 * @return
	 */
	public WGSPointer toExactWGSPointer(){
		double precision = 1e-06;
		WGSPointer result = null;
		double mLat = latitude - 0.01;		// 最小纬度
		double mLng = longitude - 0.01;		// 最小经度
		double pLat = latitude + 0.01;		// 最大纬度
		double pLng = longitude + 0.01;		// 最大经度
		double dLat = 0.01, dLng = 0.01;	// 各方向上的测试范围
		
		// Each pass halves the 0.02-degree box, so 30 passes shrink it to about 1.9e-11 degrees; a
		// WGS point more than 0.01 degrees away is never reached.
		for(int i = 0 ; i < 30 ; i++){		// 最多逼近30次
			double wLat = (mLat+pLat)/2;	// 逐次逼近的纬度（WGS）
			double wLng = (mLng+pLng)/2;	// 逐次逼近的经度（WGS）
			result = new WGSPointer(wLat, wLng);
			GCJPointer temp = result.toGCJPointer();		// 逐次逼近的结果，转换到GCJPointer
			dLat = temp.getLatitude()-this.getLatitude();
			dLng = temp.getLongitude()-this.getLongitude();
			
			if(Math.abs(dLat) < precision && Math.abs(dLng) < precision)
				break;
			System.out.println(dLat+":"+dLng);
			// A positive dLat means the candidate maps north of the target, so the upper bound
			// drops to the midpoint; this relies on the forward transform rising with each
			// coordinate.
			if(dLat > 0) 	pLat = wLat;
			else 			mLat = wLat;
			if(dLng > 0) 	pLng = wLng;
			else 			mLng = wLng;  
		
		}
		// Never null, since the loop runs at least once; if precision was not met, this is the
		// last midpoint.
		return result;						// 转换结果
	}
	
}
