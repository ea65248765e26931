/*
 * Opens the coupon page by overriding the parsed intent: back steps through web history, and the
 * URL always comes from WebPage.userCoupon().
 */
package com.bridevo.mocar.web

import android.content.Intent

/**
 * The user's coupon list page (drawer "my coupons").
 */
class MyCouponsWebActivity : AndroidWebActivity() {

    override fun parseIntent(intent: Intent?) {
        super.parseIntent(intent)
        // Runs after super, so these values replace whatever the intent carried.
        wit?.backOtherwiseClose = true
        wit?.url = WebPage.userCoupon()
    }
}
