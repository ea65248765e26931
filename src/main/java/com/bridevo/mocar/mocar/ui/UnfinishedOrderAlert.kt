/*
 * Overriding action for an order in progress. It shows an alert whose first button opens the order
 * detail through OpenDetailFromUnfinished and whose cancel button carries no action.
 */
package com.bridevo.mocar.mocar.ui

import com.bridevo.mocar.lib.core.android.app.TitleAction
import kotlin.Unit

internal class UnfinishedOrderAlert(val fragment: MocarIndexFragment) : () -> Unit {
    override fun invoke() {
        showAlert()
    }

    private fun showAlert() {
        fragment.activity.alert("订单未完成",
                "当前有未完成订单，请完成订单后再进行操作。",
                TitleAction("查看订单", OpenDetailFromUnfinished(this)),
                TitleAction("取消"))
    }
}
