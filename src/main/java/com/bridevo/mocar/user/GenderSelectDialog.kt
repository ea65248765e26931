/*
 * Reuses the trip-cancel bottom-sheet layout as a three-row gender picker. Init inflates that
 * layout into this FrameLayout and gives each row a white ripple background with rounded corners.
 * It then hides each row's second text view and fills the first with the boy, girl and cancel
 * strings. Row clicks are passed to genderSelectListener: the first row reports 1, the second
 * reports 2, and the third calls onCancel. The view does nothing else when clicked, so showing and
 * hiding it is left to the caller.
 */
package com.bridevo.mocar.user

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.bridevo.mocar.R
import com.bridevo.mocar.lib.core.android.graphics.rippleDrawableRounded
import com.bridevo.mocar.lib.core.android.view.getDisplayDensity

class GenderSelectDialog @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null
                                                   , defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The host sets this after construction; while it is null, row clicks are ignored.
     */
    var genderSelectListener: GenderSelectListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.carpool_bottomsheet_trip_cancel, this, true)

        // 6 dp is converted to pixels, and adding 0.5 before the Int truncation rounds to the
        // nearest pixel; at density 2.75, 16.5 becomes 17. The first array puts the radius in the
        // first two positions only, and the second array puts it in the last two.
        val drawableRound1 = intArrayOf((6 * getDisplayDensity() + 0.5f).toInt(), (6 * getDisplayDensity() + 0.5f).toInt(), 0, 0)
        val drawableRound2 = intArrayOf(0, 0, (6 * getDisplayDensity() + 0.5f).toInt(), (6 * getDisplayDensity() + 0.5f).toInt())
        // This is passed as a single Int, not an array, so button 3 goes through a different
        // rippleDrawableRounded overload.
        val drawableRound3 = (6 * getDisplayDensity() + 0.5f).toInt()
        findViewById<FrameLayout>(R.id.carpool_bottomsheet_trip_cancel_button_1)
                .setBackgroundDrawable(rippleDrawableRounded(
                        com.bridevo.mocar.lib.core.android.BasicTheme.white, com.bridevo.mocar.lib.core.android.BasicTheme.rippleOnLight, drawableRound1))
        findViewById<FrameLayout>(R.id.carpool_bottomsheet_trip_cancel_button_2)
                .setBackgroundDrawable(rippleDrawableRounded(
                        com.bridevo.mocar.lib.core.android.BasicTheme.white, com.bridevo.mocar.lib.core.android.BasicTheme.rippleOnLight, drawableRound2))
        findViewById<FrameLayout>(R.id.carpool_bottomsheet_trip_cancel_button_3)
                .setBackgroundDrawable(rippleDrawableRounded(
                        com.bridevo.mocar.lib.core.android.BasicTheme.white, com.bridevo.mocar.lib.core.android.BasicTheme.rippleOnLight, drawableRound3))


        // These text views come from the reused layout and are not needed for a single label per
        // row.
        findViewById<TextView>(R.id.carpool_bottomsheet_trip_cancel_text_1_2).visibility = View.GONE
        findViewById<TextView>(R.id.carpool_bottomsheet_trip_cancel_text_2_2).visibility = View.GONE
        findViewById<TextView>(R.id.carpool_bottomsheet_trip_cancel_text_3_2).visibility = View.GONE

        // The labels replace whatever text the reused layout contains.
        findViewById<TextView>(R.id.carpool_bottomsheet_trip_cancel_text_1_1).text = context?.getText(R.string.zallerex_userinfo_item_gender_boy)
        findViewById<TextView>(R.id.carpool_bottomsheet_trip_cancel_text_2_1).text = context?.getText(R.string.zallerex_userinfo_item_gender_girl)
        findViewById<TextView>(R.id.carpool_bottomsheet_trip_cancel_text_3_1).text = context?.getText(R.string.cancel)

        // 1 and 2 are the gender codes delivered to onGender; because of the ?. call, a click
        // before a listener is set is dropped.
        findViewById<FrameLayout>(R.id.carpool_bottomsheet_trip_cancel_button_1).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                genderSelectListener?.onGender(1)
            }
        })

        findViewById<FrameLayout>(R.id.carpool_bottomsheet_trip_cancel_button_2).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                genderSelectListener?.onGender(2)
            }
        })

        // The cancel row only notifies the listener; the view does not dismiss or remove itself.
        findViewById<FrameLayout>(R.id.carpool_bottomsheet_trip_cancel_button_3).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                genderSelectListener?.onCancel()
            }
        })
    }

    /**
     * Callback for the picker: onGender receives 1 for the first row or 2 for the second, and
     * onCancel fires for the third row.
     */
    interface GenderSelectListener {
        fun onGender(gender: Int)
        fun onCancel()
    }
}
