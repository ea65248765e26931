/*
 * Hides the fragment's progress bar by setting it GONE. Does nothing when the fragment has no view
 * or the bar is absent. loadData runs it in doFinally.
 */
package com.bridevo.mocar.mocar.ui

import android.view.View
import android.widget.ProgressBar
import com.bridevo.mocar.R
import kotlin.Unit

internal class HideProgressBar(private val fragment: MocarIndexFragment) : () -> Unit {
    override fun invoke() {
        hideProgress()
    }

    private fun hideProgress() {
        fragment.view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE
    }
}
