/*
 * Callback run once the map is ready, through implMapLoaded or at once from doWhenMapLoaded.
 */
package com.bridevo.mocar.map;

public interface OnMapLoadedListener {
    void onMapLoaded();
}
