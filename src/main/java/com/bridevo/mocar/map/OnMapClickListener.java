/*
 * Callback that receives the Location of a map click; MidMap keeps one, set through
 * setOnMapClickListener.
 */
package com.bridevo.mocar.map;

import com.bridevo.mocar.location.Location;

public interface OnMapClickListener {
    void onMapClick(Location location);
}
