/*
 * Wraps one shared WeChat SDK IWXAPI handle to check whether the WeChat app is installed, turn
 * prepay data into a PayReq and send it, and pass incoming callback intents to a handler.
 * notifyWXPayResult forwards a result code to the one registered listener, if there is one. A
 * boolean in the "user_info" preferences records whether a payment is under way, and it persists
 * after the app restarts. The IWXAPI lives in a static field, so onDetach clears it for every
 * caller until getInstance runs again.
 */
package com.bridevo.mocar.pay.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bridevo.mocar.data.WXPrepayInfo;
import com.zallerex.mobikeapp.util.SafeUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class PayManager {

    public static final String USER_PAY_IN_PROGRESS = "pay_in_progress";

    private static PayManager ourInstance;

    public interface IWXPayResultListener{
        void notifyPayResult(int resultCode);
    }

    private static IWXAPI wxApi;
    private IWXPayResultListener wxpayListener;

    /**
     * Creates the shared instance and the IWXAPI lazily and separately, so a call after onDetach
     * builds a fresh IWXAPI from this context but keeps the same PayManager.
     */
    public static PayManager getInstance(Context context) {
        if (ourInstance == null)
            ourInstance = new PayManager();

        if (wxApi == null){
            wxApi = WXAPIFactory.createWXAPI(context, SafeUtil.getWXID(), false);
        }
        return ourInstance;
    }

    public boolean isWXAppAvailable(){
        if(wxApi != null){
            wxApi.getWXAppSupportAPI();
            return wxApi.isWXAppInstalled();
        }else{
            return false;
        }
    }

    /**
     * Needs a live IWXAPI: after onDetach with no later getInstance, wxApi is null and this throws
     * NullPointerException.
     */
    public void handleIntent(Intent intent, IWXAPIEventHandler listener) {
        wxApi.handleIntent(intent, listener);
    }

    public PayReq buildWXPayReq(WXPrepayInfo info){
        PayReq request = new PayReq();
        request.appId = info.appId;
        request.partnerId = info.partnerId;
        request.prepayId = info.prepayId;
        request.packageValue = info.packageValue;
        request.nonceStr = info.nonceStr;
        request.timeStamp = info.timeStamp;
        request.sign = info.sign;
        return request;
    }

    /**
     * Registers the app id again before each send, and like handleIntent it needs getInstance to
     * have run since the last onDetach.
     */
    public void sendWXPayRequest(PayReq request){
        wxApi.registerApp(SafeUtil.getWXID());
        wxApi.sendReq(request);
    }

    /**
     * Holds one listener only, and registering again replaces the previous one.
     */
    public void registerWXPayResultListener(IWXPayResultListener listener){
        wxpayListener = listener;
    }

    public void unregisterWXPayResultListener(){
        wxpayListener = null;
    }

    public void notifyWXPayResult(int resultCode){
        if (wxpayListener != null)
            wxpayListener.notifyPayResult(resultCode);
    }

    public static void setPayInProgress(Context context, boolean isInProgress) {
        // Mode 0 is Context.MODE_PRIVATE; apply updates the in-memory value at once and writes to
        // disk in the background.
        SharedPreferences sp = context.getSharedPreferences("user_info", 0);
        sp.edit().putBoolean(USER_PAY_IN_PROGRESS, isInProgress).apply();
    }

    public boolean getPayInProgress(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user_info", 0);
        return sp.getBoolean(USER_PAY_IN_PROGRESS, false);
    }

    public void onDetach() {
        if (wxApi != null) {
            wxApi.detach();
            wxApi = null;
        }
    }
}
