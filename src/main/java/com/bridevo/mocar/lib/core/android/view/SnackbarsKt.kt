/*
 * Shows a long-duration Snackbar anchored to the receiving view.
 */
package com.bridevo.mocar.lib.core.android.view

import android.support.design.widget.Snackbar
import android.view.View

fun View.snackbar(text: CharSequence) {
    Snackbar.make(this, text, Snackbar.LENGTH_LONG).show()
}
