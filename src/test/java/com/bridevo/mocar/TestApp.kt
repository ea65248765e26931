/*
 * Prepares each test process before the app's own start-up runs. It stops any earlier local server
 * and starts a new one. It then points the app's API, web, map web service and crash report
 * endpoints at it and gives the device a GPS location at the home coordinates. Tests call
 * moveDevice later to change the reported location. It needs the server that onCreate sets, since
 * the city data comes from it.
 */
package com.bridevo.mocar

import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.os.SystemClock
import com.bridevo.mocar.api.Api
import com.bridevo.mocar.app.XinteApplication
import com.bridevo.mocar.lib.core.android.property.PreferenceProperty
import com.bridevo.mocar.search.tencent.TencentMapHelper
import com.tencent.bugly.crashreport.CrashReport
import org.robolectric.Shadows.shadowOf
import org.zaldafen.kotlinparsergenerator.JsonAdapter
import standin.ServiceStandIn

/**
 * The app as the tests and the start run it: a fresh server stand-in on this machine, the settings pointing the app
 * (and the crash reporter) at it, and a device that has a location fix.
 */
class TestApp : XinteApplication() {
    override fun onCreate() {
        // The companion's server outlives an earlier application instance in the same JVM, so the
        // old one is stopped first.
        server?.stop()
        val s = ServiceStandIn().start()
        server = s
        Api.debugApiBase = PreferenceProperty("debug", "apiBase", s.baseUrl, JsonAdapter.stringAdapter)
        Api.debugWebBase = PreferenceProperty("debug", "webBase", s.baseUrl, JsonAdapter.stringAdapter)
        TencentMapHelper.webServiceBase = s.baseUrl
        CrashReport.setServerUrl(s.baseUrl + "/bugly")
        moveDevice(HOME_LAT, HOME_LNG)
        // A device creates the manifest's content providers when it starts the process; Robolectric only on first use.
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers
            .forEach { contentResolver.acquireContentProviderClient(it.authority) }
        // Runs last, so the app's own start-up already reads the local server's URLs and finds the
        // location and the created content providers.
        super.onCreate()
    }

    /**
     * Gives the device a GPS fix, as the device would report it, naming the city, city code (the adcode of its central
     * district, which the app converts to the city's code) and nation of the place, as the location service does: the
     * nearest city in the server stand-in's data.
     */
    fun moveDevice(lat: Double, lng: Double) {
        val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Throws if onCreate has not set server yet.
        val city = server!!.nearestCity(lat, lng)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(android.location.Location(LocationManager.GPS_PROVIDER).apply {
            // The time fields are set to now, so the location reads as just taken.
            latitude = lat; longitude = lng; accuracy = 10f; time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            extras = Bundle().apply { putString("city", city.name); putString("cityCode", "${city.district}"); putString("nation", "中国") }
        })
    }

    companion object {
        const val HOME_LAT = 39.9087
        const val HOME_LNG = 116.3975
        /**
         * Kept in the companion so tests reach the running server through TestApp.server and the
         * next onCreate can stop it.
         */
        var server: ServiceStandIn? = null
    }
}
