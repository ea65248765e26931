/*
 * Holds the static settings shared by the geocoder and the place search: the base URL of the web
 * service, the API key read from the app's manifest meta-data, and the language code sent with
 * each request.
 */
package com.bridevo.mocar.search.tencent;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Locale;

public class TencentMapHelper {

    /**
     * Scheme and host every map web service URL starts with; a setting may point it elsewhere.
     */
    public static String webServiceBase = "https://apis.map.qq.com";

    /**
     * Reads the "TencentMapSDK" meta-data value; a missing value gives "", and any exception is
     * printed and also gives "".
     */
    public static String getMapKey(Context ctx) {
        try {
            ApplicationInfo appInfo = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);

            if (appInfo != null && appInfo.metaData != null) {
                return appInfo.metaData.getString("TencentMapSDK", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Maps the default locale's language to the service's two codes, e.g. "zh" gives "cn", while
     * "fr" or an empty language gives "en".
     */
    public static String lang() {
        String res = Locale.getDefault().getLanguage();
        if (TextUtils.isEmpty(res)) {
            res = "en";
        } else if (res.contains("zh")) {
            res = "cn";
        } else {
            res = "en";
        }

        return res;
    }
}
