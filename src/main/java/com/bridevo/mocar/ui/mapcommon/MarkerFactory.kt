/*
 * Builds map marker options for nearby items. A subclass supplies the image request and the base
 * size, and the factory chains Glide transforms onto that request: a resize, an optional custom
 * transform and an optional title. It then computes the vertical anchor from the base size, the
 * clicked scale and the title height, so the same point on the icon stays on the location.
 */
package com.bridevo.mocar.ui.mapcommon

import android.graphics.Bitmap

import com.bumptech.glide.BitmapRequestBuilder
import com.bumptech.glide.BitmapTypeRequest
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bridevo.mocar.data.NearbyItem
import com.bridevo.mocar.lib.core.android.app.ImageLoaderProvider
import com.bridevo.mocar.lib.core.android.glide.SizeTransform
import com.bridevo.mocar.lib.core.android.view.dp
import com.bridevo.mocar.map.CircleOption
import com.bridevo.mocar.map.MarkerOption
import com.bridevo.mocar.map.MidPolygonOption
import com.bridevo.mocar.splash.SplashActivityGuardedCode

abstract class MarkerFactory<T : NearbyItem>(
        protected val imageProvider: ImageLoaderProvider
) : SplashActivityGuardedCode {

    open fun basicTransformation(data: T, clicked: Boolean): BitmapTransformation? = null

    /**
     * Passed to the title transform as its margin, and added to every title-related height.
     */
    open val titleMarginAdjustment: Int = 0

    /**
     * Both size transforms are created lazily, because baseWidth, baseHeight and clickedScale are
     * abstract and are not ready during construction.
     */
    internal val baseTransform: SizeTransform by lazy {
        SizeTransform(baseWidth, baseHeight)
    }

    internal val scaledTransform: SizeTransform by lazy {
        SizeTransform((baseWidth * clickedScale).toInt(), (baseHeight * clickedScale).toInt())
    }

    open fun circleOptionRadius(data: T, clicked: Boolean): Int? = null

    open fun awardAreaFillColor(clicked: Boolean) = if (clicked) 0x663FC0FF else 0x283FC0FF

    /**
     * 0xA63FC0FF is above Int.MAX_VALUE, so Kotlin types it as Long and it needs toInt(); the
     * other three literals already fit in an Int.
     */
    open fun awardAreaBorderColor(clicked: Boolean) = if (clicked) 0xA63FC0FF.toInt() else 0x333FC0FF

    open fun circleOption(data: T, clicked: Boolean): CircleOption? {
        val circleRadius = circleOptionRadius(data, clicked)
        // A null, zero or negative radius means no circle is drawn; otherwise the circle gets a
        // 1.5dp border.
        return if (circleRadius != null && circleRadius > 0) {
            CircleOption(
                    awardAreaFillColor(clicked), awardAreaBorderColor(clicked), circleRadius, 1.5f.dp
            )
        } else {
            null
        }
    }

    open fun polygonOption(data: T, clicked: Boolean): MidPolygonOption? = null

    open fun title(data: T, clicked: Boolean): AddMarkerTitleTransform? = null

    /**
     * Distance from the top of the unscaled icon to the point that sits on the map location.
     */
    val baseTop: Int
        get() = baseHeight - baseBottom

    val scaledHeight: Int
        get() = (baseHeight * clickedScale).toInt()

    val scaledWithTitleHeight: Int
        get() = scaledHeight + AddMarkerTitleTransform.addedTop + titleMarginAdjustment

    val scaledTop: Int
        get() = ((baseHeight - baseBottom) * clickedScale).toInt()

    val scaledWithTitleTop: Int
        get() = scaledTop + AddMarkerTitleTransform.addedTop + titleMarginAdjustment

    abstract val baseWidth: Int

    abstract val baseHeight: Int

    abstract val baseBottom: Int

    abstract fun baseRequest(data: T, clicked: Boolean = false): BitmapRequestBuilder<*, Bitmap>

    abstract val clickedScale: Float

    open fun canBeSelected() = true

    // Loads the remote icon when enabled and available, otherwise the local resource
    internal fun uriOrLocalImageRequest(uri: String?, local: Int): BitmapTypeRequest<*> {
        // The companion flag is read once per call; if it is off, or the uri is null or empty, the
        // local resource is loaded instead.
        val useRemote = debugUseRemoteIcon
        return if (useRemote && !uri.isNullOrEmpty()) {
            imageProvider.glide.load(uri).asBitmap().error(local) as BitmapTypeRequest<*>
        } else {
            imageProvider.glide.load(local).asBitmap()
        }
    }

    /**
     * Kotlin evaluates the defaults left to right, so cacheBitmap defaults to true only when no
     * title transform is present.
     */
    fun create(
            data: T,
            clicked: Boolean = false,
            transform: BitmapTransformation? = basicTransformation(data, clicked),
            title: AddMarkerTitleTransform? = title(data, clicked),
            animateMarker: Boolean = false,
            cacheBitmap: Boolean = title == null,
            circleOption: CircleOption? = circleOption(data, clicked),
            polygonOption: MidPolygonOption? = polygonOption(data, clicked)
    ): MarkerOption {
        var finalRequest = baseRequest(data, clicked)
        val usedTransform = if (clicked) scaledTransform else baseTransform
        // A title transform whose text is null counts as no title.
        val usedTitle = if (title?.title == null) null else title
        // This changes the caller's title object itself, so every factory call overwrites its
        // margin.
        usedTitle?.marginAdjustment = titleMarginAdjustment
        // The resize always runs first, then the custom transform, then the title, so the title is
        // drawn around the final sized image.
        finalRequest = if (usedTitle == null && transform == null) {
            finalRequest.transform(usedTransform)
        } else if (transform != null && usedTitle == null) {
            finalRequest.transform(usedTransform, transform)
        } else if (transform == null && usedTitle != null) {
            finalRequest.transform(usedTransform, usedTitle)
        } else {
            finalRequest.transform(usedTransform, transform!!, usedTitle!!)
        }.let {
            // Titled bitmaps bypass both the memory cache and the disk cache by default.
            if (cacheBitmap) it else it.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
        }
        val titleHeight = if (usedTitle != null) AddMarkerTitleTransform.addedTop + titleMarginAdjustment else 0
        // The anchor's vertical value is (titleHeight + baseTop × scale) / (scaled height +
        // titleHeight); for example, with baseTop 30, scale 1.5, a height of 60 and a title of 32
        // it is (32 + 45) / 92 ≈ 0.84.
        return MarkerOption(
                finalRequest,
                .5F,
                (titleHeight + (baseHeight - baseBottom) * (if (clicked) clickedScale else 1f)) / (usedTransform.height + titleHeight),
                cacheBitmap,
                circleOption,
                polygonOption,
                animateMarker,
                data.location,
                data,
                canBeSelected()
        )
    }

    companion object {
        /**
         * Shared by every factory, and read on each image request.
         */
        var debugUseRemoteIcon = true
    }

}
