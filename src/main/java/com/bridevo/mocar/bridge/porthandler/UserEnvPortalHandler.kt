/*
 * Answers a web-bridge request with the current user's login state and account details as JSON.
 * `handle` ignores its `data` argument and stores the callback. It replies only while the activity
 * is still reachable. When logged in, it takes the token, user id and mobile number from the login
 * record, and the country, currency and registration progress from `PassportManager`. Otherwise it
 * sets only `login = false`. Gson then writes the result under the `SerializedName` keys.
 */
package com.bridevo.mocar.bridge.porthandler

import android.app.Activity
import com.bridevo.mocar.api.api
import com.bridevo.mocar.bridge.callback.PortalCallback
import com.bridevo.mocar.bridge.input.PortalOutput
import com.bridevo.mocar.data.LoginInfo
import com.bridevo.mocar.web.WebCallback
import com.bridevo.utils.PassportManager
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.lang.ref.WeakReference

class UserEnvPortalHandler(
        activity: Activity,
        private val webCallback: WebCallback) : PortalHandler {

    override var callback: PortalCallback? = null

    /**
     * Held weakly so the handler does not keep the activity alive; once the activity is collected,
     * `handle` sends no callback at all.
     */
    private val activity = WeakReference(activity)

    override fun handle(data: String?, portalCallback: PortalCallback?) {
        callback = portalCallback
        activity.get()?.let {
            val gson = Gson()
            val output = UserEnvHandlerOutput()
            if (api.login.loggedIn()) {
                output.login = true
                // If the login record is absent despite `loggedIn()`, token, id and mobile number
                // fall back to empty strings rather than null.
                output.token = api.login.get().toNullable()?.authToken ?: ""
                output.id = api.login.get().toNullable()?.userId ?: ""
                output.belong = PassportManager.getInstance().country.id
                output.mobileNo = api.login.get().toNullable()?.mobileNo ?: ""
                output.currency = PassportManager.getInstance().currency.id
                output.progress = PassportManager.getInstance().getRegisterProgress(activity.get())
            } else {
                output.login = false
            }
            portalCallback?.callback(PortalOutput.Code.OK, "success", gson.toJson(output))
        }
    }

    /**
     * When logged out, the defaults are serialized as is: null id, token and mobile number, 0 for
     * `belongid` and `currencyid`, and -1 for progress.
     */
    class UserEnvHandlerOutput : Serializable {
        @SerializedName("userid")
        var id: String? = null
        @SerializedName("accesstoken")
        var token: String? = null
        @SerializedName("belongid")
        var belong: Int = 0
        @SerializedName("login")
        var login: Boolean = false
        @SerializedName("progress")
        var progress: Int = -1
        @SerializedName("mobileNo")
        var mobileNo: String? = null
        @SerializedName("currencyid")
        var currency: Int = 0
    }
}
