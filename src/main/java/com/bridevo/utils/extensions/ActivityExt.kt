/*
 * Activity helpers: a destroyed check that falls back to isFinishing before API 17, and a dialer
 * launch that skips empty numbers.
 */
package com.bridevo.utils.extensions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils

fun Activity.isDestroyedCompat(): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) isDestroyed else isFinishing
}

fun Activity.callPhone(phone: String) {
    if (!TextUtils.isEmpty(phone)) {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in; launch errors are
            // printed and ignored.
            val intent = Intent(
                Intent.ACTION_DIAL, Uri.parse("tel:$phone")
            )
            this.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
