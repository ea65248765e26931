/*
 * Maps a nearby item to the marker factory that draws it, or null.
 */
package com.bridevo.mocar.mocar.ui.map.markerFractory

import com.bridevo.mocar.data.NearbyItem
import com.bridevo.mocar.ui.mapcommon.MarkerFactory

interface MarkerFactoryAdapter {
    fun factoryOf(data: NearbyItem): MarkerFactory<NearbyItem>?
}
