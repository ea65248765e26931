// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps), which no registry serves.
// Only the members MidMapImpl calls, plus what the stand-in view needs to draw them.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
