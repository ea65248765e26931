/*
 * Builds map marker bitmaps for parking locations. baseRequest picks one of two drawables
 * depending on whether any cars are parked there, and basicTransformation returns a Transformation
 * that paints the car count onto that bitmap. The base sizes and clickedScale go to the
 * MarkerFactory superclass, which uses them together with these two methods. Every Transformation
 * draws with the single Paint held in its companion object.
 */
package com.bridevo.mocar.mocar.ui.map.markerFractory

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

import com.bumptech.glide.BitmapRequestBuilder
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bridevo.mocar.R
import com.bridevo.mocar.lib.core.android.BasicTheme
import com.bridevo.mocar.lib.core.android.app.ImageLoaderProvider
import com.bridevo.mocar.lib.core.android.app.androidApp
import com.bridevo.mocar.lib.core.android.view.displayDensity
import com.bridevo.mocar.mocar.data.MocarParkingLocation
import com.bridevo.mocar.ui.dinMediumFont
import com.bridevo.mocar.ui.mapcommon.MarkerFactory

class ParkingPlaceMarkerFactory(imageProvider: ImageLoaderProvider) : MarkerFactory<MocarParkingLocation>(imageProvider) {

    /**
     * Sizes are converted from density-independent units to pixels, rounding to the nearest pixel
     * by adding 0.5 before truncating; at density 2.75, 56 gives 154.5, which truncates to 154.
     */
    override val baseWidth: Int = (displayDensity * 56 + .5f).toInt()
    override val baseHeight: Int = (displayDensity * 56 + .5f).toInt()
    override val baseBottom: Int = (32 * displayDensity + .5f).toInt()
    override val clickedScale: Float = 1f

    override fun baseRequest(data: MocarParkingLocation, isClick: Boolean): BitmapRequestBuilder<*, Bitmap> {
        // Any positive count selects the have-car drawable; a count of zero or less selects the
        // no-car one.
        return if (data.parkingCount > 0) {
            imageProvider.glide.load(R.drawable.mocar_parking_place_have_car).asBitmap()
        } else {
            imageProvider.glide.load(R.drawable.mocar_parking_place_no_car).asBitmap()
        }
    }

    override fun basicTransformation(data: MocarParkingLocation, clicked: Boolean): BitmapTransformation = Transformation(data.parkingCount.toString())

    class Transformation(val carCount: String) : BitmapTransformation(androidApp) {
        // Glide uses this id in its cache key, so each distinct count gets its own cached marker.
        override fun getId(): String = "MocarOpenCityTransform($carCount)"
        override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
            val canvas = Canvas(toTransform)

            val xPos = ((canvas.width.toFloat()) / 2)
            // shift the baseline so the text is centred vertically
            val yPos = ((canvas.height.toFloat() / 2) - ((paint.descent() + paint.ascent()) / 2))
            // The y value is a baseline; with ascent −15 and descent 4 it sits 5.5 px below the
            // centre.
            canvas.drawText(carCount, xPos, yPos, paint)
            return toTransform
        }

        companion object {
            val paint = Paint().apply {
                color = BasicTheme.white
                textAlign = Paint.Align.CENTER
                textSize = (20f * displayDensity + .5f).toInt().toFloat()
                typeface = dinMediumFont
            }
        }
    }
}
