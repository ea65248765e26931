/*
 * Answers an environment query with JSON describing the device and app, built from Build fields,
 * modelApp values and fixed constants; the request body is ignored. The activity is only checked
 * for presence, and once it has been collected handle returns without replying.
 */
package com.bridevo.mocar.bridge.porthandler

import android.app.Activity
import android.os.Build
import com.bridevo.mocar.app.modelApp
import com.bridevo.mocar.bridge.callback.PortalCallback
import com.bridevo.mocar.bridge.input.PortalOutput
import com.bridevo.utils.GsonHelper
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.lang.ref.WeakReference

class PlatformEnvPortalHandler(activity: Activity) : PortalHandler {
    private val activity: WeakReference<Activity> = WeakReference(activity)

    override var callback: PortalCallback? = null

    class PlatformEnvHandlerOutput : Serializable {
        @SerializedName("appcode")
        var appcode: Int = 0

        @SerializedName("appbuild")
        var build: String? = null

        @SerializedName("appversion")
        var appversion: String? = null

        @SerializedName("os")
        var os: String? = null

        @SerializedName("language")
        var language: String? = null
        /**
         * Serialized under the "store" key and filled from modelApp.umengChannel.
         */
        @SerializedName("store")
        var channel: Int = 0

        @SerializedName("model")
        var model: String? = null

        @SerializedName("osversion")
        var osversion: String? = null
    }


    override fun handle(data: String?, portalCallback: PortalCallback?) {
        this.callback = portalCallback
        this.activity.get() ?: return

        val result = PlatformEnvHandlerOutput()
        result.os = "1"
        result.osversion = Build.VERSION.SDK_INT.toString()
        result.channel = modelApp.umengChannel
        result.language = modelApp.language
        // capitalize upper-cases only the first character of each part, so the rest of the
        // manufacturer and model text keeps its casing; the two are joined by one space.
        result.model = Build.MANUFACTURER.capitalize() + " " + Build.MODEL.capitalize()
        result.appversion = "1.0.0"
        // The app code and the build string are both fixed at 256 here.
        result.appcode = 256
        result.build = 256.toString()

        portalCallback?.callback(PortalOutput.Code.OK, "success", GsonHelper.serialize(result))
    }

}
