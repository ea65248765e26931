/*
 * Exposes device, app, login, location and region values to page script in a WebView, since each
 * method carries @JavascriptInterface. Every getter reads shared singletons at call time, so page
 * script always sees current values rather than a snapshot. Missing string values come back as ""
 * and missing ids as -1. Only progress uses the Context given to the constructor.
 */
package com.bridevo.mocar.bridge

import android.content.Context
import android.os.Build
import android.webkit.JavascriptInterface

import com.bridevo.mocar.api.api
import com.bridevo.mocar.app.modelApp
import com.bridevo.mocar.lib.core.android.app.androidApp
import com.bridevo.mocar.location.locationProvider
import com.bridevo.utils.PassportManager

class XinteMetaJsInterface(private val activity: Context) {

    @JavascriptInterface
    fun os() = "1"

    @JavascriptInterface
    fun osversion() = Build.VERSION.SDK_INT.toString()

    @JavascriptInterface
    fun store() = modelApp.umengChannel

    @JavascriptInterface
    fun model() = Build.MANUFACTURER.capitalize() + " " + Build.MODEL.capitalize()

    @JavascriptInterface
    fun language() = androidApp.language

    @JavascriptInterface
    fun appversion() = "1.0.0"

    @JavascriptInterface
    fun appcode() = 256

    @JavascriptInterface
    fun appbuild() = 256.toString()

    @JavascriptInterface
    fun login() = api.login.loggedIn()

    @JavascriptInterface
    fun accesstoken() = api.login.get().toNullable()?.authToken ?: ""

    @JavascriptInterface
    fun userid() = api.login.get().toNullable()?.userId ?: ""

    /**
     * This returns an Int and falls back to -1, unlike the string getters, which fall back to "".
     */
    @JavascriptInterface
    fun belongid() = PassportManager.getInstance().country?.id ?: -1

    @JavascriptInterface
    fun mobileNo() = api.login.get().toNullable()?.mobileNo ?: ""

    @JavascriptInterface
    fun currencyid() = PassportManager.getInstance().currency?.id ?: -1

    /**
     * Both the location holder and the value from get() may be null, and either case yields "".
     */
    @JavascriptInterface
    fun lat() = locationProvider.location?.get()?.latitude?.toString() ?: ""

    @JavascriptInterface
    fun lng() = locationProvider.location?.get()?.longitude?.toString() ?: ""

    @JavascriptInterface
    fun citycode() = api.headCityCode() ?: ""

    @JavascriptInterface
    fun countrycode() = api.config.get()?.country?.id?.toString() ?: ""

    @JavascriptInterface
    fun progress(): Int {
        return PassportManager.getInstance().getRegisterProgress(activity)
    }
}
