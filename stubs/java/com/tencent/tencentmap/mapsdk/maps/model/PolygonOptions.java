// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps), which no registry serves.
// Only the members MidMapImpl calls, plus what the stand-in view needs to draw them.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    final List<LatLng> points = new ArrayList<>();
    int fillColor, strokeColor;
    float strokeWidth, zIndex;
    boolean visible = true;

    public PolygonOptions add(List<LatLng> points) {
        this.points.addAll(points);
        return this;
    }

    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public PolygonOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public PolygonOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
