/*
 * Base for payment channels. By default it is not a direct-pay channel and directPay does nothing.
 * It turns each outcome into an LBSPayBack state code and sends it through PayLbsResult.
 * Subclasses supply getChannelId and pay.
 */
package com.bridevo.mocar.pay.channel;

import android.app.Activity;
import com.bridevo.mocar.pay.callback.LBSPayBack;

public abstract class AbstractChannelPay implements IChannelPay {


    @Override
    public boolean isDirectPay() {
        return false;
    }

    @Override
    public void directPay(Activity cxt, String orderId, long price) {
    }

    @Override
    public void paySuccess(String orderNo) {
        PayLbsResult.payResult(LBSPayBack.STATE_CODE_SUCCEED, orderNo);
    }

    @Override
    public void payCancel() {
        PayLbsResult.payResult(LBSPayBack.STATE_CODE_CANCEL, "");
    }

    @Override
    public void paying() {
        PayLbsResult.payResult(LBSPayBack.STATE_CODE_PAYING, "");
    }

    @Override
    public void payError(String error_code, String message) {
        // Only the message is forwarded, in the orderId slot. error_code is not passed on.
        PayLbsResult.payResult(LBSPayBack.STATE_CODE_FAILD, message);
    }
}
