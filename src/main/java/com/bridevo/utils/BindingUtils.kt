/*
 * Binds an optional image URL to an ImageView via data binding, loading it with Glide; a null path
 * skips the load, and the placeholder is optional.
 */
package com.bridevo.utils

import android.databinding.BindingAdapter
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.target.Target

/**
 * 从链接加载图片的简单方法
 */
@BindingAdapter(value = *arrayOf("imagePath", "placeHolder"), requireAll = false)
fun bindImage(image: ImageView, imagePath: String?, placeholder: Drawable?) = imagePath?.let {
    // Caches the source data on disk and skips the fade-in animation.
    Glide.with(image.context)
            .load(imagePath)
            .placeholder(placeholder)
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .dontAnimate()
            .into(image)
}
