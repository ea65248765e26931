// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps), which no registry serves.
// Only the members MidMapImpl calls, plus what the stand-in view needs to draw them.
package com.tencent.tencentmap.mapsdk.maps.model;

/**
 * The appear animation of a marker; the stand-in shows the marker at once.
 */
public final class EmergeAnimation {
    final LatLng start;

    public EmergeAnimation(LatLng start) {
        this.start = start;
    }
}
