/*
 * Reports a failed parking detail load through the general API error UI.
 */
package com.bridevo.mocar.mocar.ui

import com.bridevo.mocar.ui.showGeneralApiErrorUi
import io.reactivex.functions.Consumer

internal object ParkingSelectedError : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        showGeneralApiErrorUi(it)
    }
}
