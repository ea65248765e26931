// Stand-in for the Tencent location SDK (com.tencent.map.geolocation, not served by any registry):
// one location fix, with only the members the app reads.
package com.tencent.map.geolocation;

public interface TencentLocation {
    int COORDINATE_TYPE_WGS84 = 0;
    int COORDINATE_TYPE_GCJ02 = 1;

    double getLatitude();

    double getLongitude();

    float getAccuracy();

    float getSpeed();

    double getDirection();

    String getNation();

    String getCity();

    String getCityCode();

    int getCoordinateType();
}
