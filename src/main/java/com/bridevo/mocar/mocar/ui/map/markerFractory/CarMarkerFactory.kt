/*
 * Builds map markers for cars by loading the mocar drawable as a Glide bitmap request and rotating
 * it by the car's directionAngle through the nested BitmapTransformation. Base width, height and
 * bottom are dp values converted to whole pixels. Clicking does not enlarge the marker, because
 * clickedScale is 1, and canBeSelected reports false.
 */
package com.bridevo.mocar.mocar.ui.map.markerFractory

import android.graphics.Bitmap
import com.bumptech.glide.BitmapRequestBuilder
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.bridevo.mocar.lib.core.android.app.ImageLoaderProvider
import com.bridevo.mocar.lib.core.android.app.androidApp
import com.bridevo.mocar.lib.core.android.view.displayDensity
import com.bridevo.mocar.mocar.data.MocarCarInfo
import com.bridevo.mocar.ui.mapcommon.MarkerFactory

open class CarMarkerFactory(imageProvider: ImageLoaderProvider) : MarkerFactory<MocarCarInfo>(imageProvider) {

    /**
     * Adding 0.5f before toInt rounds to the nearest pixel: at density 1.33, 36 dp is 47.88, plus
     * 0.5 is 48.38, truncated to 48.
     */
    override val baseWidth: Int = (36 * displayDensity + 0.5f).toInt()
    override val baseHeight: Int = (50 * displayDensity + 0.5f).toInt()
    override val baseBottom: Int = (32 * displayDensity + 0.5f).toInt()

    /**
     * Final, so subclasses keep the rotation; the clicked flag is ignored.
     */
    final override fun basicTransformation(data: MocarCarInfo, clicked: Boolean): BitmapTransformation? {
        return Transformation(data.directionAngle)
    }

    override val clickedScale: Float= 1f

    override fun canBeSelected(): Boolean{
        return false
    }

    /**
     * Both arguments are ignored, so every car starts from the same drawable.
     */
    override fun baseRequest(data: MocarCarInfo, isClick: Boolean): BitmapRequestBuilder<*, Bitmap>{
       return  imageProvider.glide.load(com.bridevo.mocar.R.drawable.mocar).asBitmap()
    }



    // Rotates the car icon to the car's heading
    class Transformation(val direction:Int)
        : BitmapTransformation(androidApp){

        /**
         * The direction is part of the id, so Glide keeps a separate cached result for each
         * heading.
         */
        override fun getId() ="MocarCarTransform($direction)"

        override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
           return TransformationUtils.rotateImage(toTransform,direction)
        }

    }


}
