/*
 * Runs a payment flow for an activity. showPayView or showDepositView stores the order id and fee,
 * creates one cashier desk on first use, and attaches paySourceCallBack as its method listener.
 * When the user picks a method, a direct channel pays at once. Any other channel first fetches an
 * order from PayApi, with showLoading wrapped around the request, and then pays with the parsed
 * order. start makes this object XintePay's result listener and stop removes it; each result goes
 * to the optional callback or becomes a toast.
 */
package com.bridevo.mocar.mocar.model

import android.app.Activity
import android.content.ContextWrapper
import android.text.TextUtils

import com.bridevo.mocar.R
import com.bridevo.mocar.lib.core.android.view.toast
import com.bridevo.mocar.net.network.restClient.HttpStringResponseHandler
import com.bridevo.mocar.net.network.restClient.StringResponse
import com.bridevo.mocar.net.old_api.PayApi
import com.bridevo.mocar.pay.PayCashierDesk
import com.bridevo.mocar.pay.XintePay
import com.bridevo.mocar.pay.callback.LBSPayBack
import com.bridevo.mocar.pay.channel.ChannelPayUtil
import com.bridevo.mocar.pay.channel.IChannelPay
import com.bridevo.mocar.pay.channel.utils.ParserUtils

import timber.log.Timber

/**
 * Wraps the application context, so getString and toast resolve through it, while the activity
 * itself is handed to the cashier desk and the payment channels.
 */
abstract class PayViewController @JvmOverloads constructor(val activity: Activity,
                                 val callback: LBSPayBack? = null) : ContextWrapper(activity.applicationContext), LBSPayBack {

    private var title: String? = null
    var payId: String? = null
    var paycashDesk: PayCashierDesk? = null
    var channelPay: IChannelPay? = null
    /**
     * Both show methods set this before the desk can report a selection.
     */
    var payFee: Double? = null

    val paySourceCallBack = object : PayCashierDesk.OnPayMothedSelectListener {

        override fun onPayMothedSelect(paySource: Int) {
            // Keeps the chosen channel in a field; an unknown paySource leaves it null and stops
            // here.
            channelPay = ChannelPayUtil.getChannelPay(paySource)
            if (channelPay == null) {
                toast(R.string.pay_mothed_not_surport)
                return
            }
            if (channelPay?.isDirectPay == true) {
                // The fee is truncated to a whole number here, so 12.9 is passed as 12 and a null
                // fee as 0.
                channelPay?.directPay(activity, payId, payFee?.toLong() ?: 0L)
                return
            }
            val selectedPay = channelPay ?: return
            // Both response branches hide the loading again, so every request that gets a response
            // clears it.
            showLoading(true)
            PayApi.getPayOrder(payId, paySource, object : HttpStringResponseHandler() {
                override fun onStart() {
                }

                override fun onSuccess(response: StringResponse?) {
                    showLoading(false)
                    // A null response only hides the loading, with no payment and no toast.
                    response?.let {
                        val orderInfo = ParserUtils.getPayOrder(it.result.data)
                        // Pays on the channel chosen for this request, even if a later selection
                        // has replaced channelPay before this response arrives.
                        selectedPay.pay(activity, orderInfo)
                    }
                }

                override fun onFailure(response: StringResponse?) {
                    showLoading(false)
                    toast(R.string.pay_failed)
                }

                override fun onFinish() {
                }
            })
        }

        override fun onCancel() {

        }
    }

    fun start() {
        Timber.i("PayViewController started")
        // Replaces whatever listener XintePay held, so the most recently started controller
        // receives results.
        XintePay.getInstance().setLbsPayBack(this)
    }

    fun stop() {
        Timber.i("PayViewController stopped")
        // A screen that started above this one may have registered its own controller since.
        if (XintePay.getInstance().lbsPayBack === this) XintePay.getInstance().setLbsPayBack(null)
    }

    fun showPayView(payId: String, payFee: Double) {
        this.payId = payId
        this.payFee = payFee
        // One desk is reused across calls, so opacity and listener are set on every show in case
        // the desk was last shown in the other mode.
        if (paycashDesk == null) {
            paycashDesk = PayCashierDesk(activity)
        }
        paycashDesk?.setIsOpaque(false)
        paycashDesk?.setPayMothedSelectListener(paySourceCallBack)

        paycashDesk?.showMocarVer(getString(R.string.ridehailing_inprogress_end_pay_title), payId, payFee)
    }

    fun showDepositView(payId: String, totalFee: Double, title: String) {
        this.payId = payId
        this.payFee = totalFee
        this.title = title
        if (paycashDesk == null) {
            paycashDesk = PayCashierDesk(activity)
        }
        paycashDesk?.setIsOpaque(true)
        paycashDesk?.setPayMothedSelectListener(paySourceCallBack)

        // Uses the caller's title, whereas showPayView always uses a fixed string resource.
        paycashDesk?.showMocarVerDeposit(title, payId, this.payFee ?: 0.0)
    }

    abstract fun showLoading(isShow: Boolean)

    /**
     * A supplied callback takes over all result handling. Otherwise success, failure and cancel
     * become toasts and any other status code is ignored.
     */
    override fun onPayResult(statusCode: Int, payDesc: String?) {
        if (callback != null) {
            callback.onPayResult(statusCode, payDesc)
        } else {
            when (statusCode) {
                LBSPayBack.STATE_CODE_SUCCEED -> toast(R.string.pay_success)
                // isEmpty is true for null, so the non-null assertion below only runs on a
                // non-empty description.
                LBSPayBack.STATE_CODE_FAILD -> if (TextUtils.isEmpty(payDesc)) {
                    toast(R.string.pay_failed)
                } else {
                    toast(payDesc!!)
                }
                LBSPayBack.STATE_CODE_CANCEL -> toast(R.string.pay_cancel)
                else -> {

                }
            }
        }
    }

    /**
     * False before any show call, because no desk exists yet.
     */
    val isShowing: Boolean
        get() = paycashDesk?.isShowing == true
}
