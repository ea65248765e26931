package com.bridevo.mocar.lib.core.android.view

import android.content.Context
import android.support.annotation.AttrRes
import android.widget.LinearLayout
import android.util.AttributeSet

/**
 * A LinearLayout of the library's view family; the screens and layouts use it as a plain LinearLayout.
 */
open class BaseLinearLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr)
