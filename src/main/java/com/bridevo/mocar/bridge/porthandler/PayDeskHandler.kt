/*
 * Parses a payment request into PayInput and forwards it with the callback to the web layer under
 * "pay", which is left to reply.
 */
package com.bridevo.mocar.bridge.porthandler

import com.bridevo.mocar.bridge.callback.PortalCallback
import com.bridevo.mocar.bridge.input.PayInput
import com.bridevo.mocar.bridge.input.PortalOutput
import com.bridevo.mocar.web.WebCallback
import com.google.gson.Gson

class PayDeskHandler(private val webCallback: WebCallback) : PortalHandler {
    override var callback: PortalCallback? = null

    override fun handle(data: String?, portalCallback: PortalCallback?) {
        this.callback = portalCallback
        var pay: PayInput? = null

        try {
            pay = Gson().fromJson<PayInput>(data, PayInput::class.java)
        } catch (e: Exception) {
            portalCallback?.callback(PortalOutput.Code.ERROR_ILLEGAL_FORMAT, "decode error", null)
        }
        // A parse error does not return here. Pay stays null, so nothing is forwarded after the
        // decode-error reply, and a null body gives a null pay and no reply at all.
        if (pay != null) {
            this.webCallback.callBack(WEB_BIND_PAY, portalCallback, pay)
        }
    }

    companion object {
        private const val WEB_BIND_PAY = "pay"
    }
}
