/*
 * Passes a created deposit's pay id, total fee and title to the fragment's pay view controller for
 * display.
 */
package com.bridevo.mocar.mocar.ui

import com.bridevo.mocar.mocar.data.MocarDepositAndReturnPayId
import io.reactivex.functions.Consumer

internal class DepositConsumer(private val outer: DepositLoader) : Consumer<MocarDepositAndReturnPayId> {
    override fun accept(it: MocarDepositAndReturnPayId) {
        outer.fragment.payViewController.showDepositView(it.payId, it.totalFee, it.title)
    }
}
