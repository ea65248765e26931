/*
 * Shows the general API error UI for any throwable it receives.
 */
package com.bridevo.mocar.mocar.ui

import com.bridevo.mocar.ui.showGeneralApiErrorUi
import io.reactivex.functions.Consumer

internal object LoadDataError : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        showGeneralApiErrorUi(it)
    }
}
