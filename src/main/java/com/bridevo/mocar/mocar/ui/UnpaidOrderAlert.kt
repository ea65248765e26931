/*
 * Overriding action for an unpaid order. It shows an alert whose pay button opens the order detail
 * through OpenDetailFromUnpaid, alongside an action-less cancel button.
 */
package com.bridevo.mocar.mocar.ui

import com.bridevo.mocar.lib.core.android.app.TitleAction
import kotlin.Unit

internal class UnpaidOrderAlert(val fragment: MocarIndexFragment) : () -> Unit {
    override fun invoke() {
        showAlert()
    }

    private fun showAlert() {
        fragment.activity.alert("订单未支付",
                "当前有未支付订单，请完成支付后再进行操作。",
                TitleAction("去支付", OpenDetailFromUnpaid(this)),
                TitleAction("取消"))
    }
}
