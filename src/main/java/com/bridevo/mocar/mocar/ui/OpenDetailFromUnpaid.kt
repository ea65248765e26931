/*
 * The action behind the unpaid-order alert's pay button. It opens the detail screen for a result
 * under REQUEST_CODE_DETAIL, so the map recenters on return.
 */
package com.bridevo.mocar.mocar.ui

import android.content.Intent
import kotlin.Unit

internal class OpenDetailFromUnpaid(private val outer: UnpaidOrderAlert) : () -> Unit {
    override fun invoke() {
        openDetail()
    }

    private fun openDetail() = outer.fragment.startActivityForResult(
            Intent(outer.fragment.activity, MocarDetailActivity::class.java),
            outer.fragment.REQUEST_CODE_DETAIL)
}
