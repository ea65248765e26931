package com.bridevo.mocar.web

import android.app.Activity
import com.bridevo.mocar.R
import com.bridevo.mocar.bridge.callback.WebPayListener
import com.bridevo.mocar.lib.core.android.view.toast
import com.bridevo.mocar.net.network.restClient.HttpStringResponseHandler
import com.bridevo.mocar.net.network.restClient.StringResponse
import com.bridevo.mocar.net.old_api.PayApi
import com.bridevo.mocar.pay.XintePay
import com.bridevo.mocar.pay.callback.LBSPayBack
import com.bridevo.mocar.pay.channel.ChannelPayUtil
import com.bridevo.mocar.pay.channel.IChannelPay
import com.bridevo.mocar.pay.channel.utils.ParserUtils
import com.bridevo.mocar.pay.channel.wxplay.ChannelWXPay
import com.bridevo.mocar.pay.util.PayManager
import java.lang.ref.WeakReference

class PayHelper(mContext: Activity, payListener: WebPayListener, wxListener: PayManager.IWXPayResultListener) {

    /**
     * Weak reference, so a pending pay request does not keep the activity alive; get() may return
     * null once it is gone.
     */
    private val mContext: WeakReference<Activity>
    private val payListener: WebPayListener
    private val wxListener: PayManager.IWXPayResultListener

    init {
        this.mContext = WeakReference<Activity>(mContext)
        this.payListener = payListener
        this.wxListener = wxListener
    }

    /**
     * 检测支付方式
     *
     * @param payType 支付类型
     * @param productType
     * @param payMethod
     * @param amount
     * @param autoType
     * @param payId 支付单id
     */
    fun checkPayType(context: Activity?, payType: Int, productType: String, payMethod: Int, amount: Long, autoType: Int, payId: String) {
        // Only method 2 is handled; it needs the WeChat app, otherwise a hint toast is shown. Any
        // other method shows an unsupported toast.
        when (payMethod) {
            ChannelPayUtil.CHANNEL_ID_WXPAY -> {
                val wxPayManager = PayManager.getInstance(context)
                if (wxPayManager.isWXAppAvailable) {
                    startWXPay(payId, payType, productType, amount, autoType)
                } else {
                    toast(R.string.wx_app_install_hint)
                }
            }
            else -> toast(R.string.pay_mothed_not_surport)
        }
    }

    private fun startWXPay(payId: String, payType: Int, productType: String, amount: Long, autoType: Int) {
        // The same WeChat path as the cashier desk: sign the ticket, pay through ChannelWXPay; the
        // outcome comes back through WXPayEntryActivity to the page's listener.
        payMcDeposit(payId, ChannelPayUtil.CHANNEL_ID_WXPAY, ChannelWXPay.getInstance())
    }



    /**
     * 保证金支付
     *
     * @param payId       pay id
     * @param paySource   payment type
     * @param iChannelPay channel pay [IChannelPay]
     */
    fun payMcDeposit(payId: String, paySource: Int, iChannelPay: IChannelPay) {
        // Status 3 is reported before the request starts; 2 with false reports a failure, also
        // the channel's own (WeChat missing or refusing).
        PayManager.getInstance(mContext.get()).registerWXPayResultListener(wxListener)
        XintePay.getInstance().setLbsPayBack(LBSPayBack { code, _ -> if (code == LBSPayBack.STATE_CODE_FAILD) payListener.payCall(2, false, null) })
        payListener.payCall(3, true, null)
        PayApi.getPayOrder(payId, paySource, object : HttpStringResponseHandler() {
            override fun onSuccess(response: StringResponse?) {
                try {
                    // A null response or result yields null JSON, which goes straight to the
                    // parser.
                    val orderJson = if (response != null) response.result?.data else null
                    val order = ParserUtils.getPayOrder(orderJson)
                    // The activity may already be gone, in which case pay receives null.
                    iChannelPay.pay(mContext.get(), order)
                } catch (e: Exception) {
                    payListener.payCall(2, false, null)
                }

            }

            override fun onFailure(response: StringResponse?) {
                payListener.payCall(2, false, null)
                toast(R.string.pay_failed)
            }
        })
    }
}
