/*
 * Picks marker factories for a detail map: parking locations get the return-car factory, cars get
 * the rotated car factory, and anything else gets null. Each factory is created once per adapter
 * and reused for every item.
 */
package com.bridevo.mocar.mocar.ui.map.markerFractory

import com.bridevo.mocar.data.NearbyItem
import com.bridevo.mocar.lib.core.android.app.ImageLoaderProvider
import com.bridevo.mocar.mocar.data.MocarCarInfo
import com.bridevo.mocar.mocar.data.MocarParkingLocation
import com.bridevo.mocar.ui.mapcommon.MarkerFactory

class MocarDetailAdapter(imageProvider: ImageLoaderProvider) : MarkerFactoryAdapter {

    val parkingPlaceMarkerFactory =
       CarReturnMarkerFactory(imageProvider)
    val carMarkerFactory = CarMarkerFactory(imageProvider)


    override fun factoryOf(data: NearbyItem): MarkerFactory<NearbyItem>? {

         // The unchecked as? cast presents a typed factory as MarkerFactory<NearbyItem>; null from
         // the else branch stays null.
         return when(data){
            is MocarParkingLocation->parkingPlaceMarkerFactory
            is MocarCarInfo-> carMarkerFactory
            else -> null
        } as? MarkerFactory<NearbyItem>
    }
}
