/*
 * Validates a payment request and sends its return URL and autoType to the web layer under "pay".
 * It then starts payment through a PayHelper built from the activity and both listeners. Invalid
 * input ends the call with no reply beyond any decode error. Payment starts only when Utility
 * reports a network connection, but the web-layer notice goes out either way.
 */
package com.bridevo.mocar.bridge.porthandler

import android.app.Activity
import com.bridevo.mocar.bridge.callback.PortalCallback
import com.bridevo.mocar.bridge.callback.WebPayListener
import com.bridevo.mocar.bridge.input.PayInput
import com.bridevo.mocar.bridge.input.PortalOutput
import com.bridevo.mocar.pay.channel.ChannelPayUtil
import com.bridevo.mocar.pay.util.PayManager
import com.bridevo.mocar.web.PayHelper
import com.bridevo.mocar.web.WebCallback
import com.bridevo.utils.Utility
import com.google.gson.Gson
import java.lang.ref.WeakReference

class PayPortalHandler(activity: Activity, private val webCallback: WebCallback, payListener: WebPayListener, wxlistener: PayManager.IWXPayResultListener) : PortalHandler {
    private val activity: WeakReference<Activity> = WeakReference(activity)
    private val payHelper: PayHelper = PayHelper(activity, payListener, wxlistener)
    override var callback: PortalCallback? = null

    inner class UrlPay(val url: String, val autoPay: Int)

    override fun handle(data: String?, portalCallback: PortalCallback?) {
        this.callback = portalCallback

        var pay: PayInput? = null
        try {
            pay = Gson().fromJson<PayInput>(data, PayInput::class.java)
        } catch (e: Exception) {
            portalCallback?.callback(PortalOutput.Code.ERROR_ILLEGAL_FORMAT, "decode error", null)
        }

        /**
         * A non-positive payType or amount, a negative paySource, a null or empty cashierDeskTitle
         * or a null returnUrl stops the call here. For example, amount 0 fails even when every
         * other field is set.
         */
        if (pay == null || pay.payType <= 0 || pay.paySource < 0 || pay.cashierDeskTitle == null
                || pay.cashierDeskTitle == "" || pay.amount <= 0 || pay.returnUrl == null) {
            return
        }

        val payChannel = ChannelPayUtil.getChannelPay(pay.paySource)

        val urlData = UrlPay(pay.returnUrl ?: "", pay.autoType)
        webCallback.callBack(WEB_BIND_PAY, portalCallback, urlData)

        if (Utility.checkNetworkConnection(this.activity.get())) {
            // payType 699 goes to payMcDeposit with the channel found from paySource. Other types
            // go to checkPayType, with a null productType or payId passed as an empty string.
            if (pay.payType == 699) {
                this.payHelper.payMcDeposit(pay.payId ?: "", pay.paySource, payChannel!!)
            } else {
                payHelper.checkPayType(this.activity.get(), pay.payType, pay.productType
                        ?: "", pay.paySource, pay.amount, pay.autoType, pay.payId ?: "")
            }
        }
    }

    companion object {
        private const val WEB_BIND_PAY = "pay"
    }
}
