/*
 * Classifies a NetworkInfo as Wi-Fi, mobile or fast, and each check requires a connected state
 * first. Speed depends on type and mobile subtype: Wi-Fi is always fast, listed mobile subtypes
 * such as HSPA and LTE are fast, and EDGE, GPRS, unlisted subtypes and other types count as slow.
 */
package com.bridevo.mocar.lib.core.android.net

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

val NetworkInfo.isWifi
    get() = isConnected && type == ConnectivityManager.TYPE_WIFI

val NetworkInfo.isMobile
    get() = isConnected && type == ConnectivityManager.TYPE_MOBILE

val NetworkInfo.isFast

    get() = isConnected && run {
        val type = this.type
        val subType = this.subtype
        isConnectionFast(type, subType)
    }

private fun isConnectionFast(type: Int, subType: Int): Boolean = when (type) {
    ConnectivityManager.TYPE_WIFI    -> true
    ConnectivityManager.TYPE_MOBILE  -> when (subType) {
        // These subtypes are named explicitly as slow, although the else branch would give the
        // same result.
        TelephonyManager.NETWORK_TYPE_1xRTT,
        TelephonyManager.NETWORK_TYPE_CDMA,
        TelephonyManager.NETWORK_TYPE_EDGE,
        TelephonyManager.NETWORK_TYPE_GPRS,
        TelephonyManager.NETWORK_TYPE_IDEN             -> false
        TelephonyManager.NETWORK_TYPE_EVDO_0,
        TelephonyManager.NETWORK_TYPE_EVDO_A,
        TelephonyManager.NETWORK_TYPE_HSDPA,
        TelephonyManager.NETWORK_TYPE_HSPA,
        TelephonyManager.NETWORK_TYPE_HSUPA,
        TelephonyManager.NETWORK_TYPE_EVDO_B,
        TelephonyManager.NETWORK_TYPE_UMTS,
        TelephonyManager.NETWORK_TYPE_EHRPD,
        TelephonyManager.NETWORK_TYPE_HSPAP,
        TelephonyManager.NETWORK_TYPE_LTE -> true
        else                                -> false
    }
    else -> false
}
