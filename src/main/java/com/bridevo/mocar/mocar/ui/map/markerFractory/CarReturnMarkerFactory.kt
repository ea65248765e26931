/*
 * Builds markers for car-return parking locations, choosing an enabled or a disabled icon from the
 * location's occupancy. Base sizes are dp values rounded to whole pixels, and clicking keeps the
 * marker at scale 1.
 */
package com.bridevo.mocar.mocar.ui.map.markerFractory

import android.graphics.Bitmap
import com.bumptech.glide.BitmapRequestBuilder
import com.bridevo.mocar.lib.core.android.app.ImageLoaderProvider
import com.bridevo.mocar.lib.core.android.view.displayDensity
import com.bridevo.mocar.mocar.data.MocarParkingLocation
import com.bridevo.mocar.ui.mapcommon.MarkerFactory

open class CarReturnMarkerFactory(imageProvider: ImageLoaderProvider) : MarkerFactory<MocarParkingLocation>(imageProvider) {

    override val baseWidth: Int = (56 * displayDensity + 0.5f).toInt()
    override val baseHeight: Int = (56 * displayDensity + 0.5f).toInt()
    override val baseBottom: Int = (32 * displayDensity + 0.5f).toInt()

    override val clickedScale: Float= 1f

    override fun baseRequest(data: MocarParkingLocation, isClick: Boolean): BitmapRequestBuilder<*, Bitmap>{
        // The enabled icon is used only while parkingCount is strictly below capacity; capacity 10
        // with 10 parked, or capacity 0, gives the disabled icon.
        return if(data.capacity > data.parkingCount){
            imageProvider.glide.load(
                    com.bridevo.mocar.R.drawable.mocar_parking_place_return_car).asBitmap()
        }else
        {    imageProvider.glide.load(
                com.bridevo.mocar.R.drawable.mocar_parking_place_return_car_disable).asBitmap()
        }
    }
}
