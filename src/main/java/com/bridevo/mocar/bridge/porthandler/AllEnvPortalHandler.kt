/*
 * Collects device, app, login and location details into one AllEnvHandlerOutput, serializes it to
 * JSON and returns it through the PortalCallback passed to handle. The host Activity is held
 * weakly, so if it has been collected handle returns without ever calling back. Login fields are
 * read from api.login and PassportManager only while a user is logged in. A current location is
 * required: without one the caller gets ERROR_RUNTIME and none of the gathered data.
 */
package com.bridevo.mocar.bridge.porthandler

import android.app.Activity
import android.os.Build
import com.bridevo.mocar.api.api
import com.bridevo.mocar.app.modelApp
import com.bridevo.mocar.bridge.callback.PortalCallback
import com.bridevo.mocar.bridge.input.PortalOutput
import com.bridevo.mocar.lib.core.android.app.androidApp
import com.bridevo.mocar.location.locationProvider
import com.bridevo.utils.GsonHelper
import com.bridevo.utils.PassportManager
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.lang.ref.WeakReference

/**
 * 获取环境信息porthandler
 *
 */
class AllEnvPortalHandler(activity: Activity) : PortalHandler {

    override var callback: PortalCallback? = null

    /**
     * Held weakly so the handler never keeps the Activity alive; the live Activity is still needed
     * for getRegisterProgress.
     */
    private val activity = WeakReference(activity)

    override fun handle(data: String?, callback: PortalCallback?) {
        // Returns before the callback is stored or invoked, so the caller gets no response at all
        // when the Activity is gone.
        val activity = activity.get() ?: return
        this.callback = callback
        val output = AllEnvHandlerOutput()
        output.os = "1"
        output.osversion =Build.VERSION.SDK_INT.toString()
        output.channel = modelApp.umengChannel
        output.language = androidApp.language
        // capitalize only upper-cases the first character and leaves the rest unchanged, so
        // manufacturer "google" with model "Pixel 5" gives "Google Pixel 5".
        output.model = "${Build.MANUFACTURER.capitalize()} ${Build.MODEL.capitalize()}"
        output.appversion = "1.0.0"
        output.appcode = 256
        // Serialized under the key appbuild; channel, id, token and belong likewise go out as
        // store, userid, accesstoken and belongid.
        output.build = 256.toString()
        //登录信息
        if (api.login.loggedIn()) {
            //登录
            output.login = true
            //token
            output.token = api.login.get().toNullable()?.authToken ?: ""
            //userID
            output.id = api.login.get().toNullable()?.userId ?: ""
            //区域
            output.belong = PassportManager.getInstance().country.id
            //手机号
            output.mobileNo = api.login.get().toNullable()?.mobileNo ?: ""
            //货币
            output.currency = PassportManager.getInstance().currency.id
            //进度
            output.progress = PassportManager.getInstance().getRegisterProgress(activity)
        } else {
            //未登录
            output.login = false
        }
        // Checked after the login block, so when the location is null the login data gathered
        // above is dropped and only the error is sent.
        val location = locationProvider.location.get()
        if (location != null) {
            output.lat = "${location.latitude}"
            output.lng = "${location.longitude}"
            output.citycode = api.cityCode()
            // Falls back to an empty string when the config, its country or the country id is
            // missing.
            output.countrycode = api.config.get()?.country?.id?.toString() ?: ""
            // Runs whether or not a user is logged in, so every success response carries the
            // registration progress instead of the -1 default.
            output.progress = PassportManager.getInstance().getRegisterProgress(activity)
        } else {
            //latlng获取失效
            callback?.callback(PortalOutput.Code.ERROR_RUNTIME, "latLng is null", null)
            // Keeps the success callback below from firing after the error.
            return
        }

        callback?.callback(PortalOutput.Code.OK, "success", GsonHelper.serialize(output))
    }

    /**
     * 获取环境信息Data
     */
    class AllEnvHandlerOutput : Serializable {
        /**
         * 手机型号
         */
        @SerializedName("model")
        var model: String? = null

        /**
         * 操作系统版本
         */
        @SerializedName("osversion")
        var osversion: String? = null

        /**
         * 操作系统1:android
         */
        @SerializedName("os")
        var os: String? = null

        /**
         *APP version
         */
        @SerializedName("appversion")
        var appversion: String? = null

        /**
         * APP 编译号
         */
        @SerializedName("appbuild")
        var build: String? = null

        /**
         * APP code
         */
        @SerializedName("appcode")
        var appcode: Int = 0

        /**
         * 纬度
         */
        @SerializedName("lat")
        var lat: String? = null

        /**
         * 经度
         */
        @SerializedName("lng")
        var lng: String? = null

        /**
         * 渠道
         */
        @SerializedName("store")
        var channel: Int = 0

        /**
         * 登录态
         */
        @SerializedName("login")
        var login: Boolean = false

        /**
         * 当前用户ID
         */
        @SerializedName("userid")
        var id: String? = null

        /**
         * 手机号
         */
        @SerializedName("mobileNo")
        var mobileNo: String? = null

        /**
         * 用户区域
         */
        @SerializedName("belongid")
        var belong: Int = 0

        /**
         * 系统语言
         */
        @SerializedName("language")
        var language: String? = null

        /**
         * 当前用户token
         */
        @SerializedName("accesstoken")
        var token: String? = null

        /**
         * 注册进度
         */
        @SerializedName("progress")
        var progress: Int = -1

        /**
         * 当前城市code
         */
        @SerializedName("citycode")
        var citycode: String? = null

        /**
         * 货币code
         */
        @SerializedName("currencyid")
        var currency: Int = 0

        /**
         * 国家代码
         */
        @SerializedName("countrycode")
        var countrycode: String? = null


    }
}
