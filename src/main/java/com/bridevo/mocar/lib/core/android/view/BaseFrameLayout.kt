package com.bridevo.mocar.lib.core.android.view

import android.content.Context
import android.support.annotation.AttrRes
import android.widget.FrameLayout
import android.util.AttributeSet

/**
 * A FrameLayout of the library's view family; the screens and layouts use it as a plain FrameLayout.
 */
open class BaseFrameLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
