/*
 * Renders a marker bitmap with an optional title label above it. The transform inflates a fresh
 * marker layout, fills in the title text, icon, background and the incoming bitmap, measures the
 * view, and then draws it into a bitmap taken from Glide's pool.
 */
package com.bridevo.mocar.ui.mapcommon

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.NinePatchDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bridevo.mocar.R
import com.bridevo.mocar.lib.core.android.logToast
import com.bridevo.mocar.lib.core.android.res
import com.bridevo.mocar.lib.core.android.app.androidApp
import com.bridevo.mocar.lib.core.android.view.BaseTextView
import com.bridevo.mocar.lib.core.android.view.dp
import com.bridevo.mocar.lib.core.android.view.forceMeasureWrapContent

import kotlin.jvm.JvmStatic

import timber.log.Timber

class AddMarkerTitleTransform(
        val title: String? = null,
        val titleIconRes: Int? = null,
        val titleBgRes: Int = R.drawable.home_marker_title_bg,
        val contentSize: Int? = null
) : BitmapTransformation(androidApp) {

    /**
     * Glide uses this id in its cache key, so transforms built with the same four constructor
     * values are treated as equal.
     */
    override fun getId(): String {
        return "MarkerTransform($title, $titleIconRes,$titleBgRes,$contentSize)"
    }

    /**
     * MarkerFactory.create sets this before the request runs; it becomes the image's top margin,
     * pushing the image further below the title.
     */
    var marginAdjustment: Int = 0

    override fun transform(
            pool: BitmapPool,
            toTransform: Bitmap,
            outWidth: Int,
            outHeight: Int
    ): Bitmap {
        // Each get() inflates a new view (see the ThreadLocal below), so no state carries over
        // between transforms.
        val view = layout.get()
        return if (view == null) {
            val msg = "cannot create view in add marker transform"
            Timber.w(msg)
            logToast("[WARN] $msg")
            // If inflation failed, the input bitmap passes through unchanged.
            toTransform
        } else {
            @Suppress("CascadeIf")
            view.apply {
                val titleView = findViewById<BaseTextView>(R.id.title)
                val imageView = findViewById<ImageView>(R.id.image)
                titleView.text = title
                (imageView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = marginAdjustment
                // With an icon the text starts closer to the left edge (3dp) than without one
                // (8dp).
                val paddingStart = if (titleIconRes != null) {
                    3.dp
                } else {
                    8.dp
                }
                titleView.setPadding(paddingStart, titleView.paddingTop, titleView.paddingRight, titleView.paddingBottom)
                // The resource must be a nine-patch, or this cast throws.
                val ninePatchDrawable = res.getDrawable(titleBgRes)!! as NinePatchDrawable
                titleView.outsideBackground = ninePatchDrawable

                // Without text the label is removed from layout entirely, leaving only the image.
                if (title == null) {
                    titleView.visibility = View.GONE
                }
                if (titleIconRes == null) {
                    titleView.setCompoundDrawables(null, null, null, null)
                } else {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(titleIconRes)!!, null, null, null)
                }
                imageView.setImageBitmap(toTransform)
                if (contentSize != null) {
                    imageView.layoutParams.height = contentSize
                    imageView.layoutParams.width = 1.dp
                }
                // This must run before the bitmap is sized, because view.width and view.height
                // come from this measurement.
                forceMeasureWrapContent()
            }.let { view ->
                val b = pool.get(view.width, view.height, Bitmap.Config.ARGB_8888)
                        ?: Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                // The layout is drawn into a recycled ARGB_8888 bitmap when the pool has one,
                // otherwise into a newly allocated one.
                Canvas(b).let {
                    view.draw(it)
                }
                b
            }
        }
    }

    companion object {
        /**
         * Extra height the title band adds above the image; MarkerFactory adds it when it computes
         * heights and the anchor.
         */
        @JvmStatic
        val addedTop = 32.dp

        /**
         * get() is overridden without storing a value, so every call inflates a new view instead
         * of reusing one per thread; it returns null if inflation throws.
         */
        private val layout = object : ThreadLocal<View>() {
            override fun get(): View? {
                return try {
                    LayoutInflater.from(androidApp).inflate(R.layout.home_marker_titled, null, false)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
        }
    }

}
