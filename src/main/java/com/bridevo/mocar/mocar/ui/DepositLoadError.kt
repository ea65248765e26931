/*
 * Routes any failure of the deposit request to the general API error UI.
 */
package com.bridevo.mocar.mocar.ui

import com.bridevo.mocar.ui.showGeneralApiErrorUi
import io.reactivex.functions.Consumer

internal object DepositLoadError : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        showGeneralApiErrorUi(it)
    }
}
