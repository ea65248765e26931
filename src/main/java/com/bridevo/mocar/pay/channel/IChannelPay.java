/*
 * Contract for a payment channel: its id, how it starts a payment, and how it reports success,
 * cancel, in-progress and failure.
 */
package com.bridevo.mocar.pay.channel;

import android.app.Activity;

public interface IChannelPay {

    /**
     * 支付渠道id
     */
    int getChannelId();

    /**
     * 支付
     */
    void pay(Activity cxt, String payContent);


    /**
     * 是否直接使用sdk支付
     */
    boolean isDirectPay();

    /**
     * 直接使用sdk进行支付
     */
    void directPay(Activity cxt, String orderId, long price);

    /**
     * 支付成功
     */
    void paySuccess(String orderNo);

    /**
     * 支付取消
     */
    void payCancel();

    /**
     * 支付过程中
     */
    void paying();

    /**
     * 支付失败
     */
    void payError(String code, String message);

}
