/*
 * Runs Glide bitmap loads for a BitmapRequestData and passes each decoded bitmap to the subclass's
 * onBitmap. startLoad must come first, because it sets glide, which loadLocal reads. A remote
 * source is tried first, and req holds the request so that the first failure switches to the local
 * resource id. The same Target instance is reused for every load, and clear cancels whatever it is
 * loading through Glide.
 */
package com.bridevo.mocar.lib.core.android.imageloader

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.BitmapRequestBuilder
import com.bumptech.glide.BitmapTypeRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget

abstract class BitmapRequestTarget {
    inner class Target() : SimpleTarget<Bitmap>() {
        // a failed remote load falls back to the local resource once
        override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
            // Nulling req before loading the local resource means a failure of that load finds req
            // empty and stops, so there is at most one fallback; a request without a remote never
            // sets req, so its failure is ignored.
            req?.also { request: BitmapRequestData ->
                req = null
                loadLocal(request)
            }
        }

        override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>?) {
            onBitmap(resource)
        }
    }

    abstract fun onBitmap(resource: Bitmap)

    private val target: Target = Target()

    private var req: BitmapRequestData? = null
    private lateinit var glide: RequestManager

    private fun loadLocal(req: BitmapRequestData) {
        addTransformations(req, glide.load(req.local).asBitmap()).into(target)
    }

    private fun addTransformations(
        req: BitmapRequestData,
        asBitmap: BitmapTypeRequest<*>
    ): BitmapRequestBuilder<out Any?, Bitmap> {
        // An empty list leaves the request untouched, since transform is only applied when there
        // is at least one transformation.
        return if (req.transformations.isEmpty()) asBitmap
        else asBitmap.transform(*req.transformations.toTypedArray())
    }

    internal fun startLoad(request: BitmapRequestData, glide: RequestManager) {
        this.glide = glide
        if (request.remote != null) {
            // Remembered only for remote loads, so onLoadFailed can fall back to request.local.
            req = request
            addTransformations(
                request,
                glide.load(request.remote).asBitmap()
            ).into(target)
        } else loadLocal(request)
    }

    fun clear() {
        Glide.clear(target)
    }
}
