/*
 * Builds a short-trip feedback panel from the fault_bike_short_riding layout: a question section
 * asks whether the car had a fault, and a thanks section replaces it once the user answers.
 * showHadQuestionPanel resets the two sections and wires the answer buttons, and every path from a
 * button ends in showFeedbackSuccessPanel. That method slides the sections over and, only after
 * the slide-in ends, plays the success animation, reveals the thanks text and calls
 * ShowSuccessPanelCallback.show(). The host adds rootView to its own hierarchy.
 */
package com.bridevo.mocar.mocar.widget

import android.app.Activity
import android.text.Html
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.bridevo.mocar.R
import com.bridevo.mocar.mocar.api.mocarApi
import com.bridevo.mocar.splash.SplashActivityGuardedCode
import com.bridevo.mocar.ui.showGeneralApiErrorUi
import com.bridevo.mocar.ui.theme.view.ZallerexButton
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class ShortTripPannel(private val activity: Activity, private val showCallback: ShowSuccessPanelCallback) : SplashActivityGuardedCode {


    /**
     * Inflated with no parent, so nothing appears until the host attaches this view; every other
     * field looks its child views up in it.
     */
    var rootView: View = View.inflate(activity, R.layout.fault_bike_short_riding, null)
    private val layoutFault = rootView.findViewById<View>(R.id.layout_fault_ask)
    private val txtJustCloseFualt = rootView.findViewById<TextView>(R.id.txt_just_close_fault_bike)

    private val txtHadFault = rootView.findViewById<ZallerexButton>(R.id.txt_had_fault)
    private val txtNoFault = rootView.findViewById<ZallerexButton>(R.id.txt_no_fault)

    private val layoutThanks = rootView.findViewById<View>(R.id.layout_thanks)

    private var imgFeedSuccess = rootView.findViewById<LottieAnimationView>(R.id.img_feedback_success)

    private var txtThanks = rootView.findViewById<TextView>(R.id.txt_thanks)

    /**
     * Call this before showing the panel: it returns to the question state, since a previous
     * answer leaves the thanks section visible.
     */
    fun showHadQuestionPanel(carId: String) {
        layoutThanks.visibility = View.INVISIBLE
        layoutFault.visibility = View.VISIBLE
        txtJustCloseFualt.text = Html.fromHtml(activity.getString(R.string.fault_just_close_fault_car))
        txtNoFault.setOnClickListener {
            showFeedbackSuccessPanel()
        }
        txtHadFault.setOnClickListener {
            // Sends the fault report for carId; the user reaches the thanks section once the
            // request completes or fails, never before.
            mocarApi.orderReport(carId)
                    .subscribe(Action {
                        showFeedbackSuccessPanel()
                    }, Consumer {
                        // On failure the general error UI is shown and the thanks section still
                        // follows, so the panel does not stay stuck on the question.
                        showGeneralApiErrorUi(it)
                        showFeedbackSuccessPanel()
                    })

        }
    }


    /**
     * Both slides start together, so the question leaves to the left while the thanks section
     * enters from the right.
     */
    private fun showFeedbackSuccessPanel() {
        val outAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left)
        val inAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right)
        layoutFault.startAnimation(outAnimation)
        layoutThanks.startAnimation(inAnimation)
        inAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            // Runs once the slide-in finishes, so the Lottie animation and the thanks text appear
            // only after the section is fully in place.
            override fun onAnimationEnd(animation: Animation?) {
                imgFeedSuccess.playAnimation()
                txtThanks.visibility = View.VISIBLE
                showCallback.show()
            }

            override fun onAnimationStart(animation: Animation?) {

            }
        })
        // Visibility is set right after the animations start, so each section ends in the state
        // its slide leads to.
        layoutThanks.visibility = View.VISIBLE
        layoutFault.visibility = View.INVISIBLE
    }


    /**
     * Implemented by the host to learn when the thanks state is fully shown.
     */
    interface ShowSuccessPanelCallback {
        fun show()
    }
}
