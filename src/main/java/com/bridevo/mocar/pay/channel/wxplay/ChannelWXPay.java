/*
 * Starts WeChat Pay through the Tencent OpenSDK as a singleton channel. pay turns the JSON prepay
 * content into a WXPrepayInfo and builds a PayReq. It registers the app id, checks that WeChat is
 * installed and new enough, and sends the request. Each failed step reports payError with a
 * localized message and stops. A successful send only hands the request to WeChat; the outcome is
 * reported when a BaseResp is passed to handlerPayResult.
 */
package com.bridevo.mocar.pay.channel.wxplay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bridevo.mocar.R;
import com.bridevo.mocar.data.WXPrepayInfo;
import com.bridevo.mocar.pay.channel.AbstractChannelPay;
import com.bridevo.mocar.pay.channel.ChannelPayUtil;
import com.bridevo.utils.GsonHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ChannelWXPay extends AbstractChannelPay {

    public static ChannelWXPay instance;
    private Context mContext;
    public static final int WX_PAY_SUCCESS = 0;
    public static final int WX_PAY_FAILED = -1;
    public static final int WX_PAY_CANCLE = -2;

    private ChannelWXPay() {
    }

    public static ChannelWXPay getInstance() {
        if (instance == null) {
            synchronized (ChannelWXPay.class) {
                if (instance == null) {
                    instance = new ChannelWXPay();
                }
            }
        }
        return instance;
    }

    @Override
    public void pay(Activity cxt, String payContent) {
        WXPrepayInfo wxPrepayInfo = GsonHelper.deserialize(payContent, WXPrepayInfo.class);
        pay(cxt, wxPrepayInfo);
    }

    public void pay(Activity cxt, WXPrepayInfo wxInfo) {
        PayReq req = getPayReq(wxInfo);
        // getPayReq replaces an empty appId with a non-empty default, so this branch is reached
        // only when the request is null, that is when no WXPrepayInfo was produced.
        if (req == null || TextUtils.isEmpty(req.appId)) {
            payError("", cxt.getString(R.string.pay_wx_getpay_failed));
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(cxt, req.appId, false);
        if (api == null) {
            payError("", cxt.getString(R.string.pay_wx_start_failed));
            return;
        }
        // Registration comes before the install and API-level checks.
        api.registerApp(req.appId);
        if (!api.isWXAppInstalled()) {
            payError("", cxt.getString(R.string.pay_wx_not_installed));
        } else if (api.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
            payError("", cxt.getString(R.string.pay_wx_version_not_supported));
        } else {
            // A true result only means the request was handed over, so nothing is reported here. A
            // false result counts as a start failure.
            final boolean result = api.sendReq(req);
            if (!result) {
                payError("", cxt.getString(R.string.pay_wx_start_failed));
            }
        }
    }

    public void handlerPayResult(BaseResp resp) {
        if (resp == null) {
            return;
        }
        // The error code selects the outcome: 0 is success, -2 is cancel, and every other value,
        // including -1, is an error. For example, -1 becomes payError("-1", errStr), but the base
        // class forwards only errStr.
        if (resp.errCode == WX_PAY_SUCCESS) {
            // No order number comes with the WeChat response, so success is reported with an empty
            // string.
            paySuccess("");
        } else if (resp.errCode == WX_PAY_CANCLE) {
            payCancel();
        } else {
            String errCode = "";
            try {
                errCode = String.valueOf(resp.errCode);
            } catch (Exception e) {

            }
            payError(errCode, resp.errStr);
        }
    }

    @Override
    public int getChannelId() {
        return ChannelPayUtil.CHANNEL_ID_WXPAY;
    }


    /**
     * Returns null for null info. Empty appId or partnerId values are replaced with fixed default
     * strings, and the other fields are copied as given.
     */
    public PayReq getPayReq(WXPrepayInfo info) {
        PayReq req = null;
        if (null != info) {
            req = new PayReq();
            req.appId = TextUtils.isEmpty(info.appId) ? "YOUR_WX_APP_ID" : info.appId;
            req.partnerId = TextUtils.isEmpty(info.partnerId) ? "YOUR_WX_PARTNER_ID" : info.partnerId;
            req.prepayId = info.prepayId;
            req.packageValue = info.packageValue;
            req.nonceStr = info.nonceStr;
            req.timeStamp = info.timeStamp;
            req.sign = info.sign;
        }

        return req;
    }
}
