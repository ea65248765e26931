// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps), which no registry serves.
// Only the members MidMapImpl calls, plus what the stand-in view needs to draw them.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class MarkerOptions {
    LatLng position = new LatLng(0, 0);
    float anchorU = 0.5f, anchorV = 1f, zIndex;
    BitmapDescriptor icon;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
