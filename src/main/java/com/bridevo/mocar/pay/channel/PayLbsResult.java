/*
 * Delivers a channel result to the XintePay listener. When no listener is set, it buffers the
 * result as a pair so it is replayed later. An exception thrown by the listener does not reach the
 * calling channel.
 */
package com.bridevo.mocar.pay.channel;

import android.support.v4.util.Pair;

import com.bridevo.mocar.pay.XintePay;
import com.bridevo.mocar.pay.callback.LBSPayBack;

public class PayLbsResult {
    public static void payResult(int code, String orderId) {
        LBSPayBack payBack = XintePay.getInstance().getLbsPayBack();
        if (payBack != null) {
            try {
                payBack.onPayResult(code, orderId);
            } catch (Exception e) {
            }
        } else {
            // no listener yet: keep the result until one is set
            XintePay.getInstance().pushStaleValue(new Pair<>(code, orderId));
        }
    }
}
