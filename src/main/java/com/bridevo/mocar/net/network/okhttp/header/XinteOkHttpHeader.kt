/*
 * Builds the header set sent with each API request. A fixed block made once per instance is copied
 * on every call and extended with language, country, a random trace id, city, login, location and
 * map values. Caller-supplied headers are then laid over these. Time-based headers come last,
 * including one derived from the mobile number and the current time.
 */
package com.bridevo.mocar.net.network.okhttp.header

import android.os.Build

import com.bridevo.mocar.api.api
import com.bridevo.mocar.data.CountryEnum
import com.bridevo.mocar.data.LoginInfo
import com.bridevo.mocar.lib.core.android.Hex
import com.bridevo.mocar.lib.core.android.app.androidApp
import com.bridevo.mocar.location.locationProvider
import com.bridevo.mocar.map.ImplementationType
import com.bridevo.mocar.net.common.IXinteHeader
import com.bridevo.utils.DeviceInfoUtils
import com.bridevo.utils.MD5Util

import okhttp3.Headers

class XinteOkHttpHeader() : IXinteHeader<Headers> {

    /**
     * Evaluated once when the instance is created, so versionCode, SDK level and androidId are
     * read at that moment.
     */
    private val hardCodeHeaders = Headers.Builder()
        .add("version", "8.8.0")
        .add("versionCode", androidApp.versionCode.toString())
        .add("platform", "1")
        .add("mainSource", "4002")
        .add("subSource", "0")
        .add("os", Build.VERSION.SDK_INT.toString())
        .add("business", "bridevo")
        .add("androidId", DeviceInfoUtils.getAndroidId())
        .build()

    override fun getHardCodeHeaders(): Headers = hardCodeHeaders

    /**
     * Custom headers are applied with set, so they replace common headers of the same name, and
     * null or empty values are skipped.
     */
    override fun assembleHeaders(customHeaders: Map<String, String>?): Headers {
        val commonHeaders = createCommonHeaders()

        customHeaders?.forEach {
            commonHeaders.setIfNotNull(it.key, it.value)
        }
        // Runs after the custom headers, so a mobileNo passed by the caller is the one that feeds
        // the eption hash.
        appendEptionHeaders(commonHeaders)
        return commonHeaders.build()
    }

    private fun appendEptionHeaders(commonHeaders: Headers.Builder) {

        // eption is the five characters at indices 2 to 6 of the MD5 of "mobileNo#time". For
        // example, mobileNo 123 and time 5000 give the input "123#5000" and a utctime of "5".
        val mobileNo = commonHeaders.get("mobileNo") ?: ""
        val time = System.currentTimeMillis()
        commonHeaders.add("time", time.toString())
        val str = "$mobileNo#$time".let {
            MD5Util.md5(it);
        }.substring(2, 7)
        commonHeaders.setIfNotNull("eption", str)
        commonHeaders.add("utctime", (time / 1000).toString())
    }

    private fun createCommonHeaders(): Headers.Builder {

        val loginInfo = getLoginData()
        val mobileNo = loginInfo?.mobileNo ?: ""
        val token = getLoginData()?.authToken ?: ""
        // Country comes from the config when set. Otherwise it follows the current location, China
        // or Singapore, and falls back to China when no location is known.
        val currentCountryCode = api.config.get()?.country ?: (
                locationProvider.location.get()?.let {
                    if (it.isChina) CountryEnum.China else CountryEnum.Singapore
                } ?: CountryEnum.China)
        val location = locationProvider.location.get()
        val mapImplType = ImplementationType.fromLocationAndGooglePlayServiceAvailability().name

        // setIfNotNull also drops empty strings, so an empty mobileNo, token or provider is not
        // sent, while a missing locationTime is sent as "0".
        val builder = getHardCodeHeaders().newBuilder()
            .add("lang", androidApp.language)
            .add("country", currentCountryCode.id.toString())
            .add("X-B3-TraceId", getRand().let {
                // Each request gets a fresh 8-byte random trace id, hex-encoded.
                ByteArray(8).also { buf -> it.nextBytes(buf) }
            }.let {
                Hex.encode(it,true)
            })
            .setIfNotNull("citycode", api.headCityCode())
            .setIfNotNull("mobileNo", mobileNo)
            .setIfNotNull("accesstoken", token)
            .setIfNotNull("longitude", location?.longitude)
            .setIfNotNull("latitude", location?.latitude)
            .setIfNotNull("accuracy", location?.accuracy)
            .setIfNotNull("locationTime", location?.locationTime?.toLong() ?: 0L)
            .setIfNotNull("locationProvider", location?.provider ?: "")
            .setIfNotNull("map", mapImplType)
        // If reading the screen size fails, the error is reported and the header is left out, and
        // the headers are still built.
        try {
            builder.add("deviceresolution", getResolution())
        }catch (e:Throwable){
            androidApp.printError(e)
        }
        return builder
    }

    private fun Headers.Builder.setIfNotNull(key: String?, value: String?): Headers.Builder {
        if (!key.isNullOrEmpty() && !value.isNullOrEmpty()) {
            return set(key, value)
        }
        return this
    }

    private fun Headers.Builder.setIfNotNull(key: String?, value: Double?): Headers.Builder {
        if (!key.isNullOrEmpty() && value != null) {
            return set(key, value.toString())
        }
        return this
    }

    private fun Headers.Builder.setIfNotNull(key: String?, value: Long?): Headers.Builder {
        if (!key.isNullOrEmpty() && value != null) {
            return set(key, value.toString())
        }
        return this
    }

    private fun getLoginData(): LoginInfo? {

        // Prefers the live login and falls back to the cached login info.
        return api.login.nullable ?: api.login.nullableCachedLoginInfo
    }
}
