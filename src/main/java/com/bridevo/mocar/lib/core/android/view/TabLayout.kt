package com.bridevo.mocar.lib.core.android.view

import android.content.Context
import android.support.annotation.AttrRes
import android.util.AttributeSet
import android.view.View

/**
 * The tab strip slot of the main tab screen; nothing fills it with tabs, so it is a plain view
 * that only takes its place in the layout.
 */
open class TabLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr)
