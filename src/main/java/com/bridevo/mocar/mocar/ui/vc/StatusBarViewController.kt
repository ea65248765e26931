/*
 * Shows or hides a banner view in one of two colour styles, with a message, an optional action
 * button and a click handler. Each render call starts a transition on the parent and then looks up
 * and rewrites every child view. It keeps no state between calls, so a later call fully replaces
 * the earlier look.
 */
package com.bridevo.mocar.mocar.ui.vc

import android.content.ContextWrapper
import android.support.transition.Fade
import android.support.transition.Slide
import android.support.transition.TransitionManager
import android.support.transition.TransitionSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bridevo.mocar.R
import com.bridevo.mocar.lib.core.android.BasicTheme
import com.bridevo.mocar.lib.core.android.graphics.rippleDrawableRect
import com.bridevo.mocar.lib.core.android.graphics.rippleDrawableRounded
import com.bridevo.mocar.lib.core.android.graphics.withAlpha
import com.bridevo.mocar.lib.core.android.view.BaseTextView
import com.bridevo.mocar.lib.core.android.view.displayDensity
import com.bridevo.mocar.lib.core.android.view.visibleOrGone
import com.bridevo.mocar.ui.theme.theme.XinTeTheme

class StatusBarViewController(val ui: View) : ContextWrapper(ui.context) {
    /**
     * A null red hides the banner, while true and false pick the two styles; calling with no
     * arguments therefore hides it.
     */
    fun render(red: Boolean? = null, desc: String = "",
               action: String = "", listener: View.OnClickListener? = null) {

        // This must come before the visibility and style changes so that they animate. The cast
        // fails if ui's parent is not a ViewGroup.
        TransitionManager.beginDelayedTransition(ui.parent as ViewGroup,
                TransitionSet()
                        .addTransition(Fade(Fade.IN))
                        .addTransition(Slide(Gravity.TOP))
                        .addTransition(Fade(Fade.OUT))
        )

        if (red == null) {
            ui.findViewById<LinearLayout>(R.id.root).visibility = View.GONE
        } else {
            ui.findViewById<LinearLayout>(R.id.root).visibility = View.VISIBLE
            ui.findViewById<TextView>(R.id.text).text = desc

            // The literal has no alpha bits, so both uses pass it through withAlpha: 0.85 for the
            // background and 1 for the action text.
            val redColor = 0xf85836
            ui.findViewById<LinearLayout>(R.id.root).setBackgroundDrawable(
                    rippleDrawableRect(
                            when {
                                red -> redColor
                                else -> XinTeTheme.xinteF4F5F7
                            }.withAlpha(0.85f),
                            BasicTheme.rippleOnDark
                            ))
            ui.findViewById<TextView>(R.id.text).setTextColor(when {
                red -> BasicTheme.white
                else -> XinTeTheme.xinteGrey2
            })

            ui.findViewById<BaseTextView>(R.id.action).setBackgroundDrawable(when {
                // The corner radius is 16 dp converted to pixels and rounded: at density 2.0 that
                // is 32 + 0.5 = 32.5, truncated to 32.
                red -> rippleDrawableRounded(BasicTheme.white,
                        BasicTheme.rippleOnLight, (displayDensity * 16 + 0.5f).toInt())
                else -> rippleDrawableRounded(XinTeTheme.xinteGrey1,
                        BasicTheme.rippleOnDark, (displayDensity * 16 + 0.5f).toInt())
            })
            ui.findViewById<BaseTextView>(R.id.action).setTextColor(when {
                red -> redColor.withAlpha(1f)
                else -> BasicTheme.white
            })
            ui.findViewById<BaseTextView>(R.id.action).text = action
            // An empty action string, which is also the default, hides the button.
            ui.findViewById<BaseTextView>(R.id.action).visibleOrGone(action.isNotEmpty())

            // The same listener goes on both the button and the whole banner, so a tap anywhere
            // runs it; passing null clears any earlier listener.
            ui.findViewById<BaseTextView>(R.id.action).setOnClickListener(listener)
            ui.findViewById<LinearLayout>(R.id.root).setOnClickListener(listener)
        }
    }
}
