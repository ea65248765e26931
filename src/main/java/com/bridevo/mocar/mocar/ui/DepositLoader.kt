/*
 * Used as an overriding action: each invocation requests a deposit and shows its payment view on
 * success, or a general error.
 */
package com.bridevo.mocar.mocar.ui

import com.bridevo.mocar.mocar.api.MocarApi
import kotlin.Unit

internal class DepositLoader(val fragment: MocarIndexFragment) : () -> Unit {
    override fun invoke() {
        loadDeposit()
    }

    private fun loadDeposit() {
        MocarApi.depositeCreateDepositAndReturnPayId()
                .subscribe(DepositConsumer(this), DepositLoadError)
    }
}
