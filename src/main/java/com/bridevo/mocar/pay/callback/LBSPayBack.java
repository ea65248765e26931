package com.bridevo.mocar.pay.callback;

public interface LBSPayBack {

    /**
     * AbstractChannelPay passes these to PayLbsResult.payResult.
     */
    int STATE_CODE_SUCCEED = 0;
    int STATE_CODE_PAYING = 1;
    int STATE_CODE_CANCEL = 2;
    int STATE_CODE_FAILD = 3;

    /**
     * 支付回调
     *
     * @param statusCode :
     *                   STATE_CODE_SUCCEED 支付成功
     *                   STATE_CODE_PAYING  支付中
     *                   STATE_CODE_CANCEL  支付取消
     *                   STATE_CODE_FAILD   支付失败
     * @param orderId    ：订单信息或错误信息
     */
    void onPayResult(int statusCode, String orderId);
}
