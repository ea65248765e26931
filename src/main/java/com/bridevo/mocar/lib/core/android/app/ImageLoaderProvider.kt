/*
 * Exposes a Glide RequestManager, plus a nullable variant, safeGlide.
 */
package com.bridevo.mocar.lib.core.android.app

import com.bumptech.glide.RequestManager

interface ImageLoaderProvider {
    val glide: RequestManager

    val safeGlide: RequestManager?
}
