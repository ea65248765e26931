/*
 * When nobody is logged in, opens the login screen for result with REQUEST_CODE_LOGIN and at once
 * reports "login" to the WebCallback with false. When a user is already logged in, it reports true
 * instead. callback is read-only and is backed by portalCallback, which each handle call replaces.
 */
package com.bridevo.mocar.bridge.porthandler

import android.app.Activity
import com.bridevo.mocar.api.api
import com.bridevo.mocar.bridge.callback.PortalCallback
import com.bridevo.mocar.passport.activity.LoginActivity
import com.bridevo.mocar.web.WebCallback
import java.lang.ref.WeakReference

/**
 * login porthandler
 *
 */
class LoginPortHandler(activity: Activity,private val webCallback: WebCallback) : PortalHandler {

    //登录请求码
    val REQUEST_CODE_LOGIN = 2

    private val activity = WeakReference(activity)

    private var portalCallback:PortalCallback? = null

    override val callback: PortalCallback?
        get() = portalCallback

    override fun handle(data: String?, callback: PortalCallback?) {
        this.portalCallback = callback
        if (!api.login.loggedIn()) {
            LoginActivity.doLoginForResult(activity.get(),REQUEST_CODE_LOGIN)
            webCallback.callBack("login",callback,false)
        } else {
            webCallback.callBack("login",callback,true)
        }
    }
}
