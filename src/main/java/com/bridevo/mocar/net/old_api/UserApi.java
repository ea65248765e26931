/*
 * Builds legacy user-account requests: identity verification and submission, ride summary,
 * third-party account binding and unbinding, and avatar, nickname and gender updates. Each method
 * gets an HTTPS HttpRequest for the application context, adds form parameters, sets a URL made
 * absolute by ApiService.resolve, and passes the request to HttpRequestProxy.doHttpRequest with
 * the caller's handler. Several methods add userid only while a user is logged in, so a logged-out
 * call still goes out without it. Results arrive only through the handler, and no method returns a
 * value.
 */
package com.bridevo.mocar.net.old_api;

import android.content.Context;
import android.text.TextUtils;

import com.bridevo.mocar.api.ApiKt;
import com.bridevo.mocar.lib.core.android.app.AndroidApplicationKt;
import com.bridevo.mocar.net.common.ApiService;
import com.bridevo.mocar.net.network.restClient.HttpRequest;
import com.bridevo.mocar.net.network.restClient.HttpRequestManager;
import com.bridevo.mocar.net.network.restClient.HttpRequestProxy;
import com.bridevo.mocar.net.network.restClient.HttpStringResponseHandler;

public class UserApi {
    /**
     * Verify user real name and identity
     */
    public static void verifyID(String name, String idCardNumber, HttpStringResponseHandler responseHandler) {
        Context context = AndroidApplicationKt.getAndroidApp();
        HttpRequest httpRequest = HttpRequestManager.getHttpsRequest(context);
        // When nobody is logged in, the userid parameter is left out entirely rather than sent
        // empty.
        if (ApiKt.getApi().login.loggedIn()) {
            httpRequest.addParameter("userid", ApiKt.getApi().login.get().toNullable().userId);
        }
        httpRequest.addParameter("idcard_name", name);
        httpRequest.addParameter("idcard_number", idCardNumber);
        httpRequest.setUrl(ApiService.resolve(ApiService.Interface.USER_VERIFY_ID));
        HttpRequestProxy.doHttpRequest(httpRequest, true, responseHandler);
    }

    public static void getRideSummary(long lastUpdateTime, HttpStringResponseHandler responseHandler) {
        Context context = AndroidApplicationKt.getAndroidApp();
        HttpRequest httpRequest = HttpRequestManager.getHttpsRequest(context);
        if (ApiKt.getApi().login.loggedIn()) {
            httpRequest.addParameter("userid", ApiKt.getApi().login.get().toNullable().userId);
        }
        // lastUpdateTime goes out under the key times, unconverted, so callers must pass it in the
        // unit the endpoint expects.
        httpRequest.addParameter("times", lastUpdateTime);
        httpRequest.setUrl(ApiService.resolve(ApiService.Interface.BIKE_RIDE_SUMMARY));
        HttpRequestProxy.doHttpRequest(httpRequest, true, responseHandler);
    }

    /**
     * Both image parameters are sent as the strings given rather than as file uploads, and tag is
     * sent as a number.
     */
    public static void submitID(String occuType, String name, String idCardNumber, String nation,
                                String picOnePath, String picTwoPath, int tag,
                                HttpStringResponseHandler responseHandler) {
        Context context = AndroidApplicationKt.getAndroidApp();
        HttpRequest httpRequest = HttpRequestManager.getHttpsRequest(context);
        if (ApiKt.getApi().login.loggedIn()) {
            httpRequest.addParameter("userid", ApiKt.getApi().login.get().toNullable().userId);
        }
        httpRequest.addParameter("idcard_name", name);
        httpRequest.addParameter("idcard_number", idCardNumber);
        httpRequest.addParameter("occupied_type", occuType);
        // TextUtils.isEmpty treats null and "" alike, so either one leaves nation out; it is the
        // only optional field here besides userid.
        if (!TextUtils.isEmpty(nation)) {
            httpRequest.addParameter("nation", nation);
        }
        httpRequest.addParameter("idcard_img", picOnePath);
        httpRequest.addParameter("verify_img", picTwoPath);
        httpRequest.addParameter("tag", tag);
        httpRequest.setUrl(ApiService.resolve(ApiService.Interface.USER_SUBMIT_ID));
        HttpRequestProxy.doHttpRequest(httpRequest, true, responseHandler);
    }

    public static void unbindSso(String unionId, String plat, HttpStringResponseHandler responseHandler){
        HttpRequest httpRequest = HttpRequestManager.getHttpsRequest(AndroidApplicationKt.getAndroidApp());
        // Each of unionId and plat is sent only when non-empty, with plat going out under the key
        // source; no userid is added.
        if(!TextUtils.isEmpty(unionId)) {
            httpRequest.addParameter("unionId", unionId);
        }
        if (!TextUtils.isEmpty(plat)) {
            httpRequest.addParameter("source", plat);
        }
        httpRequest.setUrl(ApiService.resolve(ApiService.Interface.USER_UNBIND_SSO));
        HttpRequestProxy.doHttpRequest(httpRequest, true, responseHandler);
    }

    public static void bindSso(Context context, String unionId, String plat, String openId, String avatar,
                               String name, double latitude, double longitude, String exp_time, HttpStringResponseHandler responseHandler){
        HttpRequest httpRequest = HttpRequestManager.getHttpsRequest(AndroidApplicationKt.getAndroidApp());
        if(!TextUtils.isEmpty(unionId)) {
            httpRequest.addParameter("unionId", unionId);
        }
        // plat controls every field from source on: when plat is null or empty, only unionId (if
        // set) is sent. When plat is set, openId, avatar, nickName, latitude, longitude and
        // expTime are all added without checks of their own.
        if (!TextUtils.isEmpty(plat)) {
            httpRequest.addParameter("source", plat);
        }
        if (!TextUtils.isEmpty(plat)) {
            httpRequest.addParameter("openId", openId);
        }
        if (!TextUtils.isEmpty(plat)) {
            httpRequest.addParameter("avatar", avatar);
        }
        if (!TextUtils.isEmpty(plat)) {
            httpRequest.addParameter("nickName", name);
        }
        if (!TextUtils.isEmpty(plat)) {
            httpRequest.addParameter("latitude", latitude);
        }
        if (!TextUtils.isEmpty(plat)) {
            httpRequest.addParameter("longitude", longitude);
        }
        if (!TextUtils.isEmpty(plat)) {
            httpRequest.addParameter("expTime", exp_time);
        }
        httpRequest.setUrl(ApiService.resolve(ApiService.Interface.USER_BIND_SSO));
        HttpRequestProxy.doHttpRequest(httpRequest, true, responseHandler);
    }

    /**
     * Update user Avatar
     *
     * @param fileKey         key of the uploaded avatar image
     */
    public static void updateAvatar(String fileKey, HttpStringResponseHandler responseHandler) {
        Context context = AndroidApplicationKt.getAndroidApp();
        HttpRequest httpRequest = HttpRequestManager.getHttpsRequest(context);
        // The avatar key goes out as imagepath to the same save endpoint updateNickname uses; only
        // the parameter set tells the two calls apart.
        httpRequest.addParameter("imagepath", fileKey);
        if (ApiKt.getApi().login.loggedIn()) {
            httpRequest.addParameter("userid", ApiKt.getApi().login.get().toNullable().userId);
        }
        httpRequest.setUrl(ApiService.resolve(ApiService.Interface.USER_UPDATE_PROFILE));
        HttpRequestProxy.doHttpRequest(httpRequest, true, responseHandler);
    }

    public static void updateNickname(String nickName, HttpStringResponseHandler responseHandler) {
        Context context = AndroidApplicationKt.getAndroidApp();
        HttpRequest httpRequest = HttpRequestManager.getHttpsRequest(context);
        if (ApiKt.getApi().login.loggedIn()) {
            httpRequest.addParameter("userid", ApiKt.getApi().login.get().toNullable().userId);
        }
        // Only userid and nickname are sent, so this call leaves imagepath out of the shared save
        // request.
        httpRequest.addParameter("nickname", nickName);
        httpRequest.setUrl(ApiService.resolve(ApiService.Interface.USER_UPDATE_PROFILE));
        HttpRequestProxy.doHttpRequest(httpRequest, true, responseHandler);
    }

    public static void updateGender(int gender, HttpStringResponseHandler responseHandler) {
        Context context = AndroidApplicationKt.getAndroidApp();
        HttpRequest httpRequest = HttpRequestManager.getHttpsRequest(context);
        // Gender has its own endpoint and is sent alone, with no userid parameter.
        httpRequest.addParameter("gender", gender);
        httpRequest.setUrl(ApiService.resolve(ApiService.Interface.USER_GENDER_UPDATE));
        HttpRequestProxy.doHttpRequest(httpRequest, true, responseHandler);
    }
}
