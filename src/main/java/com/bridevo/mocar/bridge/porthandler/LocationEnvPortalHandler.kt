/*
 * Reports the current coordinates, city code, country code and street address to the page as JSON.
 * handle fills the coordinate fields synchronously and then starts a reverse geocode. The success
 * response is sent from the geocoder listener, so it arrives only when the geocoder answers. A
 * missing location gives ERROR_RUNTIME at once, and a collected Activity ends the call with no
 * response.
 */
package com.bridevo.mocar.bridge.porthandler

import android.app.Activity
import com.bridevo.mocar.api.api
import com.bridevo.mocar.bridge.callback.PortalCallback
import com.bridevo.mocar.bridge.input.PortalOutput
import com.bridevo.mocar.location.locationProvider
import com.bridevo.mocar.search.ERRORNO
import com.bridevo.mocar.search.GeoCoder
import com.bridevo.mocar.search.OnGetGeocodeResultListener
import com.bridevo.mocar.search.ReGeoCodeResult
import com.bridevo.mocar.search.ReGeocodeOption
import com.bridevo.mocar.util.LatLng
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.lang.ref.WeakReference

/**
 * 获取位置信息porthandler
 *
 */
class LocationEnvPortalHandler(activity: Activity) : PortalHandler {

    override var callback: PortalCallback? = null

    private val activity = WeakReference(activity)

    override fun handle(data: String?, callback: PortalCallback?) {
        this.callback = callback
        // The callback is already stored, but nothing is sent back when the Activity has been
        // collected.
        val activity = activity.get() ?: return
        val output = LocationEnvHandlerOutput()
        val latLng = locationProvider.location.get()
        if (latLng != null) {
            output.lat = "${latLng.latitude}"
            output.lng = "${latLng.longitude}"
            output.citycode = api.cityCode()
            output.countrycode = api.config.get()?.country?.id?.toString() ?: ""

            val mSearch = GeoCoder.newInstance()

            // The listener captures output, so the fields set above reach the single response
            // together with the address.
            mSearch.setOnGetGeoCodeResultListener(object : OnGetGeocodeResultListener {

                override fun onGetReverseGeoCodeResult(reGeoCodeResult: ReGeoCodeResult?) {
                    // A null result or any error code still answers OK, with an empty address.
                    if(reGeoCodeResult != null && reGeoCodeResult.error === ERRORNO.NO_ERROR) {
                        output.address = reGeoCodeResult.address
                    } else {
                        output.address = ""
                    }
                    callback?.callback(PortalOutput.Code.OK, "success", Gson().toJson(output))
                }

            })

            mSearch.reverseGeoCode(ReGeocodeOption().setLatLng(LatLng(latLng.latitude,latLng.longitude)))
        } else {
            //latlng获取失效
            callback?.callback(PortalOutput.Code.ERROR_RUNTIME, "latLng is null", null)
        }

    }

    /**
     * Response shape; address is filled only inside the geocoder listener.
     */
    class LocationEnvHandlerOutput :Serializable{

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
         * 当前城市code
         */
        @SerializedName("citycode")
        var citycode: String? = null

        /**
         * 国家代码
         */
        @SerializedName("countrycode")
        var countrycode: String? = null

        /**
         * 地址
         */
        @SerializedName("address")
        var address: String? = null
    }

}
