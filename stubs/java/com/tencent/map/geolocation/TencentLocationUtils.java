// Stand-in for the Tencent location SDK (com.tencent.map.geolocation, not served by any registry):
// the distance helper, computed by Android's own geodesic distance.
package com.tencent.map.geolocation;

import android.location.Location;

public final class TencentLocationUtils {
    private TencentLocationUtils() {
    }

    /** Distance in meters between two points given as latitude and longitude in degrees. */
    public static double distanceBetween(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }
}
