/*
 * Opens the trips web page on an optional tab. newIntent stores the tab as an extra only when it
 * is non-empty. parseIntent reads the tab back after the base parsing, then enables
 * backOtherwiseClose and sets the page URL on wit.
 */
package com.bridevo.mocar.web

import android.content.Context
import android.content.Intent
import android.text.TextUtils

class MyTripsWebActivity : AndroidWebActivity() {
    private var tab: String? = null

    companion object {

        fun newIntent(ctx: Context, tab: String): Intent {
            var intent = Intent(ctx, MyTripsWebActivity::class.java)
            if (!TextUtils.isEmpty(tab)) {
                intent.putExtra("tab", tab)
            }
            return intent
        }

    }

    override fun parseIntent(intent: Intent?) {
        super.parseIntent(intent)
        // A missing extra gives null, which is passed on to WebPage.myTripUrl.
        tab = intent?.getStringExtra("tab")
        // These assignments run after super.parseIntent, so they override any values the base
        // class sets on wit.
        wit?.backOtherwiseClose = true
        wit?.url = WebPage.myTripUrl(tab)
    }
}
