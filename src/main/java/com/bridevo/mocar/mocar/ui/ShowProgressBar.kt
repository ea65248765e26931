/*
 * Makes the fragment's progress bar visible, and loadData runs it on subscribe. It does nothing
 * when the view or the bar is missing.
 */
package com.bridevo.mocar.mocar.ui

import android.view.View
import android.widget.ProgressBar
import com.bridevo.mocar.R
import kotlin.Unit

internal class ShowProgressBar(private val fragment: MocarIndexFragment) : () -> Unit {
    override fun invoke() {
        showProgress()
    }

    private fun showProgress() {
        // show loading
        fragment.view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.VISIBLE
    }
}
