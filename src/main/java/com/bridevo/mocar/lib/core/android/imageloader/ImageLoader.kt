/*
 * Starts a bitmap load on the given target using the provider's Glide request manager.
 */
package com.bridevo.mocar.lib.core.android.imageloader

import com.bridevo.mocar.lib.core.android.app.ImageLoaderProvider

fun ImageLoaderProvider.loadBitmapRequest(request: BitmapRequestData, onBitmap: BitmapRequestTarget) {
    onBitmap.startLoad(request, glide)
}
