/*
 * Sends any booking failure to the shared general API error UI.
 */
package com.bridevo.mocar.mocar.ui

import com.bridevo.mocar.ui.showGeneralApiErrorUi
import io.reactivex.functions.Consumer

object BookCarNowErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        showGeneralApiErrorUi(it)
    }
}
