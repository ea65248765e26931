/*
 * Chooses marker factories for the index map: parking locations use ParkingPlaceMarkerFactory and
 * cars use CarMarkerFactory. Each factory is created once per adapter and shared across all items.
 */
package com.bridevo.mocar.mocar.ui.map.markerFractory

import com.bridevo.mocar.data.NearbyItem
import com.bridevo.mocar.lib.core.android.app.ImageLoaderProvider
import com.bridevo.mocar.mocar.data.MocarCarInfo
import com.bridevo.mocar.mocar.data.MocarParkingLocation
import com.bridevo.mocar.ui.mapcommon.MarkerFactory

class MocarIndexAdapter(imageProvider: ImageLoaderProvider) : MarkerFactoryAdapter {

    val parkingPlaceMarkerFactory =ParkingPlaceMarkerFactory(imageProvider)
    val carMarkerFactory = CarMarkerFactory(imageProvider)
    val openCityFactory = OpenCityMarkerFactory(imageProvider)


    override fun factoryOf(data: NearbyItem): MarkerFactory<NearbyItem>? {

         // Any other NearbyItem type yields null, and the as? cast lets a typed factory pass as
         // MarkerFactory<NearbyItem>.
         return when(data){
            is MocarParkingLocation-> parkingPlaceMarkerFactory
            is MocarCarInfo->carMarkerFactory
            else -> null
        } as? MarkerFactory<NearbyItem>
    }
}
