/*
 * Builds an Intent that opens route planning in one installed third-party map app, or returns null
 * when none is installed. Apps are checked in a fixed order (Amap, Baidu Maps, Tencent Maps), and
 * only the first installed one is used. Each branch writes the start and end coordinates, the
 * names and a travel mode into that app's own URI format. getNaviTypeParamValue turns the shared
 * NAVI_TYPE_* values into each app's mode string. The caller receives the Intent and has to start
 * it itself.
 */
package com.bridevo.mocar.map

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.bridevo.mocar.lib.core.android.app.isPackageInstalled
import com.bridevo.mocar.location.Location

/**
 * These values are only used as the mapType key in getNaviTypeParamValue, to pick which app's mode
 * strings apply.
 */
const val NAVI_MAP_GAO_DE = 17
const val NAVI_MAP_BAI_DU = 18
const val NAVI_MAP_TENG_XU = 19

/**
 * Callers pass one of these as naviType; any other value falls back to the driving mode of the
 * chosen app.
 */
const val NAVI_TYPE_CAR = 1
const val NAVI_TYPE_BUS = 2
const val NAVI_TYPE_BIKE = 3
const val NAVI_TYPE_WALK = 4


/**
 * 调用已安装的第三方地图 App (高德, 百度, 腾讯) 进行路线规划
 * @param from 起点
 * @param to 终点
 * @param toName 目的地 POI 名称. 可选
 * @param fromName 起点名称. 可选
 * @param naviType 导航方式
 */
fun Context.invokeThirdPartyMapNavigation(
        from: Location,
        to: Location,
        toName: String = "",
        fromName: String = "",
        naviType: Int = NAVI_TYPE_CAR): Intent? {
    // This stays null when no supported app is installed or when the chosen branch throws, because
    // every exception is swallowed. A failure in one branch does not fall through to the next app.
    var intent: Intent? = null

    // 1. 高德地图
    if (isPackageInstalled("com.autonavi.minimap")) {
        try {
            // Names are percent-encoded, so a toName containing '&' or '#' stays one value; Amap
            // is tried first and wins when several apps are installed.
            intent = Intent().setData(Uri.parse("amapuri://route/plan/?sourceApplication=softname" + "&slat=" + from.latitude + "&slon=" + from.longitude +
                    "&dlat=" + to.latitude + "&dlon=" + to.longitude + "&dname=" + Uri.encode(toName) +
                    "&dev=0&m=0&t=" + getNaviTypeParamValue(NAVI_MAP_GAO_DE, naviType) +
                    "&rideType=elebike"))
        } catch (e: Exception) {
        }

        // 2. 百度地图
    } else if (isPackageInstalled("com.baidu.BaiduMap")) {
        try {
            // Both points are passed through GprsUtils.convertGCJ02ToBD09 with longitude first,
            // and the results are read back as latitude then longitude. Only the Baidu branch
            // converts coordinates; Amap and Tencent get the raw values.
            val fromBaiduLatLng = GprsUtils.convertGCJ02ToBD09(from.longitude, from.latitude)
            val toBaiduLatLng = GprsUtils.convertGCJ02ToBD09(to.longitude, to.latitude)

            // The #Intent;...;end suffix makes Intent.parseUri build an Intent whose scheme is
            // bdapp and whose package is fixed to com.baidu.BaiduMap.
            intent = Intent.parseUri("intent://map/direction?" +
                    "origin=latlng:${fromBaiduLatLng.latitude},${fromBaiduLatLng.longitude}|name:${Uri.encode(fromName)}" +
                    "&destination=latlng:${toBaiduLatLng.latitude},${toBaiduLatLng.longitude}|name:${Uri.encode(toName)}" +
                    "&mode=${getNaviTypeParamValue(NAVI_MAP_BAI_DU, naviType)}" +
                    "&src=Name|AppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end", 0)
        } catch (e: Exception) {
        }

        // 3. 腾讯地图
    } else if (isPackageInstalled("com.tencent.map")) {
        try {
            val uri = Uri.parse("qqmap://map/routeplan")
            val uriBuilder = uri.buildUpon()

            // appendQueryParameter encodes each value, so names with spaces or '&' stay intact
            // here.
            uriBuilder.appendQueryParameter("type", getNaviTypeParamValue(NAVI_MAP_TENG_XU, naviType))
            // The start label is a fixed string, so fromName is not sent in this branch.
            uriBuilder.appendQueryParameter("from", "我的位置")
            uriBuilder.appendQueryParameter("fromcoord", from.latitude.toString() + "," + from.longitude)
            uriBuilder.appendQueryParameter("tocoord", to.latitude.toString() + "," + to.longitude)
            uriBuilder.appendQueryParameter("to", toName)

            uriBuilder.appendQueryParameter("referer", packageName)
            uriBuilder.build()
            // Intent.parseUri on a URI with no #Intent fragment gives an ACTION_VIEW Intent whose
            // data is that URI.
            intent = Intent.parseUri(uriBuilder.toString(), 0)
        } catch (e: Exception) {
        }

    }

    // 从非 Activity 的 Context 启动时需要 FLAG_ACTIVITY_NEW_TASK
    intent?.apply {
        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    return intent
}

/**
 * Maps a travel mode to the string that a given map app expects. For example, NAVI_TYPE_BIKE gives
 * "3" for Amap, "riding" for Baidu and "bike" for Tencent. An unknown naviType gives that app's
 * driving value, and an unknown mapType gives "".
 */
fun getNaviTypeParamValue(mapType: Int, naviType: Int): String {
    when (mapType) {
        NAVI_MAP_GAO_DE -> {
            return when (naviType) {
                NAVI_TYPE_CAR -> "0"
                NAVI_TYPE_BUS -> "1"
                NAVI_TYPE_BIKE -> "3"
                NAVI_TYPE_WALK -> "2"
                else -> "0"
            }
        }
        NAVI_MAP_BAI_DU -> {
            return when (naviType) {
                NAVI_TYPE_CAR -> "driving"
                NAVI_TYPE_BUS -> "transit"
                NAVI_TYPE_BIKE -> "riding"
                NAVI_TYPE_WALK -> "walking"
                else -> "driving"
            }
        }
        NAVI_MAP_TENG_XU -> {
            return when (naviType) {
                NAVI_TYPE_CAR -> "drive"
                NAVI_TYPE_BUS -> "bus"
                NAVI_TYPE_BIKE -> "bike"
                NAVI_TYPE_WALK -> "walk"
                else -> "drive"
            }
        }
        else -> return ""
    }
}
