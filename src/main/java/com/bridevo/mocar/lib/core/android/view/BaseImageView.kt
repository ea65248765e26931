package com.bridevo.mocar.lib.core.android.view

import android.content.Context
import android.support.annotation.AttrRes
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

/**
 * An AppCompatImageView of the library's view family; the screens and layouts use it as a plain AppCompatImageView.
 */
open class BaseImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr)
