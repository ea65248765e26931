/*
 * Updates the fragment's screen when the bottom card expands or collapses. On expand, the map
 * location and customer service buttons hide at once. Taps on the bottom modal view or the toolbar
 * container then collapse the card through carBookingViewController, and both views fade from
 * transparent to the same parsed colour. On collapse, each of these steps is undone in reverse:
 * the buttons fade in over 300 ms, the click handlers are cleared and the fade runs the other way.
 * The toolbar container may be absent, so every step on it is null-safe.
 */
package com.bridevo.mocar.mocar.ui

import android.graphics.Color
import android.view.View
import com.bridevo.mocar.R
import com.bridevo.mocar.lib.core.android.view.BaseImageView
import com.bridevo.mocar.mocar.widget.TransitionColorDrawable
import com.bridevo.mocar.ui.InterceptorFrameLayout

internal class BottomCardExpandListener(
    private val fragment: MocarIndexFragment
) : (Boolean) -> Unit {
    override fun invoke(expanded: Boolean) {
        // The toolbar container is looked up in the activity's decor view, not in the fragment's
        // own view.
        val window = fragment.activity.window
        val toolbarParent =
            window.decorView.findViewById<InterceptorFrameLayout?>(R.id.toobarParent)
        if (expanded) {
            listOf<BaseImageView>(
                fragment.requireView().findViewById(R.id.map_location_button),
                fragment.requireView().findViewById(R.id.customer_service3)
            ).forEach {
                it.visibility = View.INVISIBLE
            }
            fragment.requireView().findViewById<View>(R.id.bottom_card_modal)
                .setOnClickListener {
                    // Setting expanded to false is expected to call this listener again with
                    // false, which removes these handlers.
                    fragment.carBookingViewController?.expanded = false
                }
            toolbarParent?.setOnClickListener {
                fragment.carBookingViewController?.expanded = false
            }
            fragment.requireView().findViewById<View>(R.id.bottom_card_modal)
                .background =
                TransitionColorDrawable(Color.TRANSPARENT, Color.parseColor("#7f000000"))
            toolbarParent?.foreground =
                TransitionColorDrawable(Color.TRANSPARENT, Color.parseColor("#7f000000"))
        } else {
            listOf<BaseImageView>(
                fragment.requireView().findViewById(R.id.map_location_button),
                fragment.requireView().findViewById(R.id.customer_service3)
            ).forEach {
                it.fadeIn(300)
            }
            fragment.requireView().findViewById<View>(R.id.bottom_card_modal)
                .setOnClickListener(null)
            // Clearing the listener alone can leave the view clickable, so clickability is turned
            // off explicitly to let taps through again.
            fragment.requireView().findViewById<View>(R.id.bottom_card_modal).isClickable = false
            toolbarParent?.setOnClickListener(null)
            toolbarParent?.isClickable = false
            fragment.requireView().findViewById<View>(R.id.bottom_card_modal)
                .background =
                TransitionColorDrawable(Color.parseColor("#7f000000"), Color.TRANSPARENT)
            toolbarParent?.foreground =
                TransitionColorDrawable(Color.parseColor("#7f000000"), Color.TRANSPARENT)
        }
        // This runs after either branch, so the toolbar container intercepts touches only while
        // the card is expanded.
        toolbarParent?.isIntercepting = expanded
    }
}
