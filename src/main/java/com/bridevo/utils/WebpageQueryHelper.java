/*
 * Adds query parameters for language, user id and token, country ids, location and city code to
 * web page URLs. It does so only for http or https URLs whose host is one of three fixed domains
 * or their subdomains; any other URL comes back unchanged. append is the gate: it checks scheme
 * and host, parses the URL with OkHttp's HttpUrl and hands it to doAppend, which walks the
 * requested scopes and fills an HttpUrl.Builder. The values come from global state: the API login
 * and config, the location provider, the application object and PassportManager.
 */
package com.bridevo.utils;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.bridevo.mocar.api.ApiKt;
import com.bridevo.mocar.lib.core.android.app.AndroidApplicationKt;
import com.bridevo.mocar.location.LocationProviderKt;

import java.util.Locale;

import okhttp3.HttpUrl;

public class WebpageQueryHelper {

    private static final String KEY_LANG = "lang";
    private static final String KEY_LOCATION = "latlng";
    private static final String KEY_TOKEN = "accesstoken";
    private static final String KEY_USERID = "userid";
    private static final String KEY_COUNTRY = "countryid";
    private static final String KEY_BELONG = "belongid";
    private static final String KEY_CITYCODE = "citycode";

    /**
     * Requires a non-empty host that matches one of the three allowed domains.
     */
    private static boolean isHostQualified(@NonNull Uri uri) {
        String host = uri.getHost();
        return !TextUtils.isEmpty(host) && (isDomainOrSubdomain(host, "bikeshare.example")
                || isDomainOrSubdomain(host, "bikeshare-io.example") || isDomainOrSubdomain(host, "carshare.example"));
    }

    // Matches the domain itself or one of its subdomains only
    private static boolean isDomainOrSubdomain(String host, String domain) {
        // For example, host "m.bikeshare.example" passes the dot-suffix check, while
        // "xbikeshare.example" fails both checks because the leading dot is required.
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Values outside 0 to 4 fall to the default branch in doAppend and add nothing; CITYCODE has
     * no shortcut method and is reached only by passing it to append.
     */
    public interface Scope {
        int LANG = 0;
        int USER = 1;
        /** 国家 ID */
        int COUNTRY = 2;
        /** 经纬度 */
        int LOCATION = 3;
        /** 城市码 */
        int CITYCODE = 4;
    }

    public static String appendLanguage(String url) {
        return append(url, Scope.LANG);
    }

    public static String appendUser(String url) {
        return append(url, Scope.USER);
    }

    public static String appendCountry(String url) {
        return append(url, Scope.COUNTRY);
    }

    public static String appendLocation(String url) {
        return append(url, Scope.LOCATION);
    }

    public static String append(String url, int... scopes) {
        String result = url;
        if (!TextUtils.isEmpty(url) && scopes != null && scopes.length > 0) {
            if (!URLUtil.isNetworkUrl(url) || !isHostQualified(Uri.parse(url))) {
               return result;
            }
            HttpUrl httpUrl = HttpUrl.parse(url);
            // The host is checked again on HttpUrl's own string form, so both the Android Uri view
            // and OkHttp's view of the URL must pass.
            if (null != httpUrl && isHostQualified(Uri.parse(httpUrl.toString()))) {
                result = doAppend(httpUrl, scopes).build().toString();
            }
        }
        return result;
    }

    private static HttpUrl.Builder doAppend(@NonNull HttpUrl httpUrl,
                                            int... scopes) {
        // The builder starts from the parsed URL. Each scope either replaces existing values with
        // setQueryParameter or adds one with addQueryParameter only when the original URL lacks
        // that parameter.
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (scopes != null && scopes.length > 0) {
            for (int scope : scopes) {
                switch (scope) {
                    case Scope.USER:
                        // User id and token are added only while logged in, and they replace any
                        // values already in the URL.
                        if (ApiKt.getApi().login.loggedIn()) {
                            builder.setQueryParameter(KEY_USERID, ApiKt.getApi().login.getNullable().userId).setQueryParameter
                                    (KEY_TOKEN, ApiKt.getApi().login.getNullable().authToken);
                        }
                        break;
                    case Scope.LOCATION:
                        if (TextUtils.isEmpty(httpUrl.queryParameter(KEY_LOCATION))) {
                            // Locale.US keeps the dot as decimal separator; latitude 31.2304 and
                            // longitude 121.4737 become "31.23040,121.47370".
                            builder.addQueryParameter(KEY_LOCATION, String.format(Locale.US, "%.5f,%.5f", LocationProviderKt.getLocationProvider().getLocation().get().latitude, LocationProviderKt.getLocationProvider().getLocation().get().longitude));
                        }
                        break;
                    case Scope.LANG:
                        if (TextUtils.isEmpty(httpUrl.queryParameter(KEY_LANG))) {
                            builder.addQueryParameter(KEY_LANG, AndroidApplicationKt.getAndroidApp().getLanguage());
                        }
                        break;
                    case Scope.COUNTRY:
                        // Country and belong ids are set every time, replacing any already in the
                        // URL.
                        builder.setQueryParameter(KEY_COUNTRY, String.valueOf(ApiKt.getApi().config.get().country.id))
                                .setQueryParameter(KEY_BELONG, String.valueOf(PassportManager.getInstance().getCountry().id));
                        break;
                    case Scope.CITYCODE:
                        if (TextUtils.isEmpty(httpUrl.queryParameter(KEY_CITYCODE))) {
                            builder.addQueryParameter(KEY_CITYCODE, ApiKt.getApi().cityCode());
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return builder;
    }

}
