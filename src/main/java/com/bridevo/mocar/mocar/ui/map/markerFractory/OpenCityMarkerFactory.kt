/*
 * Builds markers for open cities by loading the parking-city drawable as a bitmap and writing the
 * city name over its centre. Text is drawn with a single Paint shared by all transformations:
 * white, centre-aligned, 12 dp, in the DIN medium font. Base sizes are dp values rounded to whole
 * pixels, and clicking keeps scale 1. The transformation draws onto the incoming bitmap itself and
 * returns that same bitmap.
 */
package com.bridevo.mocar.mocar.ui.map.markerFractory

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.BitmapRequestBuilder
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bridevo.mocar.lib.core.android.BasicTheme
import com.bridevo.mocar.lib.core.android.app.ImageLoaderProvider
import com.bridevo.mocar.lib.core.android.app.androidApp
import com.bridevo.mocar.lib.core.android.view.displayDensity
import com.bridevo.mocar.mocar.data.MocarOpenCity
import com.bridevo.mocar.ui.dinMediumFont
import com.bridevo.mocar.ui.mapcommon.MarkerFactory

open class OpenCityMarkerFactory(imageProvider: ImageLoaderProvider) : MarkerFactory<MocarOpenCity>(imageProvider) {

    override val baseWidth: Int = (54 * displayDensity + 0.5f).toInt()
    override val baseHeight: Int = (54 * displayDensity + 0.5f).toInt()
    override val baseBottom: Int = (32 * displayDensity + 0.5f).toInt()

    /**
     * Final, so subclasses keep the city-name overlay; the clicked flag is ignored.
     */
    final override fun basicTransformation(data: MocarOpenCity, clicked: Boolean): BitmapTransformation? {
       return Transformation(data.cityName)
    }

    override val clickedScale: Float = 1f

    override fun baseRequest(data: MocarOpenCity, isClick: Boolean): BitmapRequestBuilder<*, Bitmap>{
        return imageProvider.glide.load(com.bridevo.mocar.R.drawable.mocar_parking_city).asBitmap()
    }


    // Draws the city name centered on the marker icon
    class Transformation(val city:String)
        : BitmapTransformation(androidApp){


        /**
         * The city name is part of the id, so Glide caches a separate result for each city.
         */
        override fun getId() ="MocarOpenCityTransform($city)"

        override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
            val canvas = Canvas(toTransform)
            // The horizontal centre works because textAlign is CENTER. The baseline is half the
            // height minus (descent + ascent) / 2; with ascent -30 and descent 8 the offset is
            // +11, which moves the baseline down so the text box sits centred.
            canvas.drawText(city,
                    (canvas.width/2).toFloat(), (canvas.height/2).toFloat() - (paint.descent() + paint.ascent()) / 2,
                    paint)
            return toTransform
        }

        /**
         * Created once and shared by every Transformation instance.
         */
        companion object {
            val paint = Paint().apply {
                color = BasicTheme.white
                textAlign = Paint.Align.CENTER
                // 12 dp is rounded to whole pixels, then converted back to a float for textSize.
                textSize = (12 * displayDensity + 0.5f).toInt().toFloat()
               typeface= dinMediumFont
            }
        }

    }
    }
