/*
 * Receives the payment callback intent, passes it to PayManager.handleIntent together with this
 * activity as the IWXAPIEventHandler, and finishes right away. Only responses of type
 * COMMAND_PAY_BY_WX are acted on: onResp gives the whole response to ChannelWXPay.handlerPayResult
 * first and then its errCode to PayManager.notifyWXPayResult, while requests and other response
 * types are ignored.
 */
package com.bridevo.mocar.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bridevo.mocar.pay.channel.wxplay.ChannelWXPay;
import com.bridevo.mocar.pay.util.PayManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat opens <package>.wxapi.WXPayEntryActivity with the outcome of a payment. The SDK's response
 * goes to the pay channel (ChannelWXPay, then XintePay and the waiting PayViewController) and to the
 * web page's PayManager listener; then this invisible screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayManager.getInstance(this).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this newer callback rather than the one
        // the activity was created with.
        setIntent(intent);
        PayManager.getInstance(this).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            ChannelWXPay.getInstance().handlerPayResult(resp);
            PayManager.getInstance(this).notifyWXPayResult(resp.errCode);
        }
    }
}
