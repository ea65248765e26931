/*
 * Glide calls transform with the decoded bitmap, and this transformation draws it into a pooled
 * bitmap of the fixed size; getId includes the size, so each size is cached separately.
 */
package com.bridevo.mocar.lib.core.android.glide

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import com.bridevo.mocar.lib.core.android.app.androidApp
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils

/**
 * Scales the whole image to exactly [width] x [height] pixels, whatever its aspect ratio or the
 * target's size.
 */
class SizeTransform(val width: Int, val height: Int) : BitmapTransformation(androidApp) {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        if (toTransform.width == width && toTransform.height == height) {
            return toTransform
        }
        // getConfig can return null for some bitmaps, and ARGB_8888 is used then.
        val config = toTransform.config ?: Bitmap.Config.ARGB_8888
        val result = pool.get(width, height, config) ?: Bitmap.createBitmap(width, height, config)
        TransformationUtils.setAlpha(toTransform, result)
        // A null source rect takes the whole bitmap, and the destination rect stretches it
        // unevenly; for example, 200x100 drawn into 50x50 shrinks the width by 4 and the height by
        // 2.
        Canvas(result).drawBitmap(toTransform, null, Rect(0, 0, width, height), Paint(TransformationUtils.PAINT_FLAGS))
        return result
    }

    override fun getId(): String = "SizeTransform(width=$width, height=$height)"
}
