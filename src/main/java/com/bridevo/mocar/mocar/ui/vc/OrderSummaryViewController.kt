/*
 * Fills an order summary panel with duration, distance, fee and a discount line, using views
 * looked up once when the controller is built. populate writes every field from a
 * MocarOrderSummary. populateCoupon rewrites only the discount line and the fee from a
 * MocarCouponData, so duration and distance stay as populate left them.
 */
package com.bridevo.mocar.mocar.ui.vc

import android.text.Html
import android.view.View
import android.widget.TextView
import com.bridevo.mocar.R
import com.bridevo.mocar.lib.core.android.res
import com.bridevo.mocar.mocar.data.MocarCouponData
import com.bridevo.mocar.mocar.data.MocarOrderSummary
import com.bridevo.mocar.mocar.widget.withOptional100thFraction
import com.bridevo.mocar.mocar.widget.withOptional10thFraction
import com.bridevo.mocar.ui.setTextInDinMedium

class OrderSummaryViewController(val view: View) {

    val textViewTimeUsed = view.findViewById<TextView>(R.id.textViewTimeUsed)
    val textViewTimeUsedUnit = view.findViewById<TextView>(R.id.textViewTimeUsedUnit)
    val textViewDistanceTraveled = view.findViewById<TextView>(R.id.textViewDistanceTraveled)
    val textViewFeeTillNow = view.findViewById<TextView>(R.id.textViewFeeTillNow)
    /**
     * Nullable, and every write to it goes through ?., so a layout without this view simply gets
     * no discount line.
     */
    val textViewPayDiscount: TextView? = view.findViewById(R.id.textViewPayDiscount)

    fun populate(orderInfo: MocarOrderSummary) {
        val timeUsed = orderInfo.totalDuration

        // Durations above an hour are shown in hours, otherwise in minutes
        textViewTimeUsed.setTextInDinMedium(
                when {
                    // The test is strictly above 60, so exactly 60 still shows as minutes; 90
                    // becomes 90 / 60.0 = 1.5 before formatting.
                    timeUsed > 60 -> (timeUsed / 60.0).withOptional10thFraction()
                    else -> timeUsed.toString()
                }.toString())
        // The unit label uses the same threshold as the number above, so the two must change
        // together.
        textViewTimeUsedUnit.setText(when {
            timeUsed > 60 -> "\u5c0f\u65f6"
            else -> "\u5206\u949f"
        })

        textViewDistanceTraveled.setTextInDinMedium(orderInfo.totalDistance.toString())

        textViewFeeTillNow.setText(orderInfo.payFee.withOptional100thFraction())


        // A positive deduction wins. Otherwise an empty payId selects mocar_no_coupon and any
        // other payId selects mocar_nouse_coupon.
        if (orderInfo.deductionFee > 0) {
            textViewPayDiscount?.setText(Html.fromHtml(res.getString(R.string.mocar_coupon_hint, orderInfo.deductionFee.withOptional100thFraction())!!))
        } else if (orderInfo.payId.isEmpty()) {
            textViewPayDiscount?.setText(res.getString(R.string.mocar_no_coupon)!!)
        } else {
            textViewPayDiscount?.setText(res.getString(R.string.mocar_nouse_coupon)!!)
        }
    }

    fun populateCoupon(couponPayInfo: MocarCouponData) {
        if (couponPayInfo.hasCoupon) {
            textViewPayDiscount?.setText(Html.fromHtml(res.getString(R.string.mocar_coupon_hint, couponPayInfo.deductionFee.withOptional100thFraction())!!))
        } else  {
            textViewPayDiscount?.setText(res.getString(R.string.mocar_no_coupon)!!)
        }

        // Runs after the first branch and overrides it, so a coupon whose deductionFee is 0 or
        // less ends up showing mocar_nouse_coupon instead of the hint.
        if (couponPayInfo.deductionFee <= 0 && couponPayInfo.hasCoupon) {
            textViewPayDiscount?.setText(res.getString(R.string.mocar_nouse_coupon)!!)
        }
        textViewFeeTillNow.setTextInDinMedium(couponPayInfo.payFee.withOptional100thFraction())
    }
}
