/*
 * Handles a successful booking result by clearing the parking selection on the fragment and then
 * opening the detail screen for a result.
 */
package com.bridevo.mocar.mocar.ui

import android.content.Intent
import com.bridevo.mocar.lib.core.android.os.postOnUiThread
import com.bridevo.mocar.mocar.data.UserMocarBooking
import io.reactivex.functions.Consumer

class BookCarNowConsumer(private val fragment: MocarIndexFragment) : Consumer<UserMocarBooking> {

    override fun accept(it: UserMocarBooking) {
        fragment.onParkingLocationUnSelected()
        // The detail screen opens 500 ms after the selection is cleared, not at once; the booking
        // object itself is not read.
        postOnUiThread({
            fragment.startActivityForResult(Intent(
                    fragment.activity,
                    MocarDetailActivity::class.java
            ), fragment.REQUEST_CODE_DETAIL)
        }, 500)
    }
}
