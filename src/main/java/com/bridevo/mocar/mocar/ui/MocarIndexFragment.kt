package com.bridevo.mocar.mocar.ui

import android.view.View

internal fun View.fadeIn(duration: Long) {
    visibility = View.VISIBLE
    // Alpha is reset to zero first, so the fade always starts from fully transparent.
    alpha = 0f
    animate().alpha(1f).setDuration(duration)
}
