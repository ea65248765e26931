// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps), which no registry serves.
// Only the members MidMapImpl calls, plus what the stand-in view needs to draw them.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class CircleOptions {
    LatLng center;
    int fillColor, strokeColor;
    float strokeWidth;
    double radius;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    /**
     * In meters.
     */
    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }
}
