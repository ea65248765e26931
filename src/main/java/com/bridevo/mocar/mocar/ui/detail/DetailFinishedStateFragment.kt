/*
 * Runs the payment screen for a finished order. It fills the order and coupon views from
 * OrderStateModel's LiveData. The pay button either reuses the summary's payId or first asks
 * mocarApi for one with the selected coupon, then opens the pay view. Coupon choices made
 * elsewhere arrive as EventBus events and start a new coupon query, whose result comes back
 * through the couponInfo observer. PayViewController is built in onActivityCreated and started and
 * stopped with the fragment; on success it posts a completed copy of the order.
 */
package com.bridevo.mocar.mocar.ui.detail

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bridevo.mocar.R
import com.bridevo.mocar.lib.core.android.BasicTheme
import com.bridevo.mocar.lib.core.android.graphics.rippleDrawableRounded
import com.bridevo.mocar.lib.core.android.view.BaseTextView
import com.bridevo.mocar.lib.core.android.view.displayDensity
import com.bridevo.mocar.lib.core.android.view.enlargeTouchArea
import com.bridevo.mocar.lib.core.android.view.sansSerifMediumFontFamily
import com.bridevo.mocar.lib.core.android.view.setFontFamily
import com.bridevo.mocar.lib.core.android.view.toast
import com.bridevo.mocar.mocar.api.mocarApi
import com.bridevo.mocar.mocar.data.MocarOrderSummary
import com.bridevo.mocar.mocar.model.MocarCouponSelectData
import com.bridevo.mocar.mocar.model.OrderStateModel
import com.bridevo.mocar.mocar.model.PayCompleteDialog
import com.bridevo.mocar.mocar.model.PayViewController
import com.bridevo.mocar.mocar.ui.detail.base.DetailBaseFragment
import com.bridevo.mocar.mocar.ui.vc.OrderSummaryViewController
import com.bridevo.mocar.net.common.ApiStatusCodeException
import com.bridevo.mocar.pay.callback.LBSPayBack
import com.bridevo.mocar.ui.showGeneralApiErrorUi
import com.bridevo.mocar.ui.theme.theme.XinTeTheme
import com.bridevo.mocar.web.BaseWebViewActivity
import com.bridevo.mocar.web.WebPage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class DetailFinishedStateFragment: DetailBaseFragment(){

    /**
     * Assigned in onViewCreated; reading it before that throws, because it is lateinit.
     */
    private lateinit var orderSummaryViewController: OrderSummaryViewController

    /**
     * Holds the latest summary from the orderInfo observer, later replaced by a copy carrying the
     * coupon payId and fee; while it is null, a payment success posts nothing.
     */
    internal var currentOrderInfo: MocarOrderSummary? = null
    /**
     * Created in onActivityCreated, so onStart and onStop can use it only after that has run.
     */
    lateinit var payViewController: PayViewController

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.mocar_layout_payment, container, false)

    /**
     * The EventBus registration made here is undone in onDestroy.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //订阅事件
        EventBus.getDefault().register(this)

        // Corner radius is 6 dp in pixels, rounded by adding 0.5 before truncating: density 3.0
        // gives 18.5, stored as 18; density 2.75 gives 17.0, stored as 17.
        getView()!!.findViewById<BaseTextView>(R.id.buttonPay).background = rippleDrawableRounded(
            XinTeTheme.xinteGrey1,
            BasicTheme.rippleOnDark,
            (6 * displayDensity + 0.5F).toInt()
        )

        getView()!!.findViewById<TextView>(R.id.textViewTotalFeeTitle).setFontFamily(sansSerifMediumFontFamily)

        getView()!!.findViewById<TextView>(R.id.textViewNoCar).visibility = View.INVISIBLE               //无车牌
        getView()!!.findViewById<View>(R.id.viewDivider).visibility = View.INVISIBLE                // view分割线
        getView()!!.findViewById<TextView>(R.id.viewNavigate).visibility = View.INVISIBLE                // 导航按钮

        getView()!!.findViewById<TextView>(R.id.textViewPayDetail).enlargeTouchArea()

        // 如果orderInfo payId 为空，说明还没支付，先拉取优惠券信息
        if (OrderStateModel.orderInfo.value?.payId.isNullOrEmpty()) {
            // The coupon observer is attached only in this branch, so an order that already has a
            // payId never refreshes the coupon views.
            OrderStateModel.getCouponInfo()
            // Null emissions are skipped; each coupon value refills the coupon row and enables the
            // discount link only when hasCoupon is true.
            OrderStateModel.couponInfo.observe(this, Observer {
                it?.let {
                    orderSummaryViewController.populateCoupon(it)
                    updateCouponStatus(it.hasCoupon)
                }
            })
        }

        // Must run before the orderInfo observer below is attached, since populateOrderInfo
        // calls into this controller. The coupon observer above only fires on a later lifecycle
        // dispatch, so assigning here still precedes its first use.
        orderSummaryViewController = OrderSummaryViewController(view)

        // Every emission, including null, replaces currentOrderInfo through populateOrderInfo.
        OrderStateModel.orderInfo.observe(this, Observer {
            populateOrderInfo(it)
        })

        getView()!!.findViewById<TextView>(R.id.textViewPayDetail).setOnClickListener {

            // Does nothing until a loaded order has an orderId.
            OrderStateModel.orderInfo.value?.orderId?.let {
                startActivity(BaseWebViewActivity.newIntent("", WebPage.mocarPayDetail(it)))
            }
        }

        getView()!!.findViewById<TextView>(R.id.textViewPayDiscount).setOnClickListener {
            // The coupon id may be null if no coupon data has arrived yet.
            startActivity(BaseWebViewActivity.newIntent("", WebPage.mocarCouponList(OrderStateModel.couponInfo.value?.couponId)))
        }

        getView()!!.findViewById<BaseTextView>(R.id.buttonPay).setOnClickListener {
            // A non-empty payId means a pay order already exists, so the pay view opens at once
            // with the stored fee, or 0.0 if the fee is missing.
            if (!currentOrderInfo?.payId.isNullOrEmpty()) {
                showPaymentView(currentOrderInfo?.payId ?: "", currentOrderInfo?.payFee ?: 0.0)
            }else {
                // 先用优惠券获取payId，再拉起支付
                OrderStateModel.couponInfo.value?.couponId?.let { couponId ->
                    val couponPrice = OrderStateModel.couponInfo.value?.payFee ?: 0.0
                    // Runs only when a couponId is loaded; otherwise the tap does nothing. The fee
                    // is read before the request, so the callback uses the price seen at tap time.
                    mocarApi.getPayId(couponId)
                        .subscribe({ payId ->
                            showPaymentView(payId, couponPrice)
                            // Locks the coupon choice once a payId has been made for this coupon
                            // and fee.
                            updateCouponStatus(false)
                            // Stores the payId with the fee it was made for, so a second tap
                            // reuses both; stays null if no order summary has arrived yet.
                            currentOrderInfo = currentOrderInfo?.copy(payId = payId, payFee = couponPrice)
                        }, { thr ->
                            if (!handlePayError(thr)) {
                                // Errors that handlePayError does not claim go to the general API
                                // error UI.
                                showGeneralApiErrorUi(thr)
                            }
                        })
                }
            }
        }
    }

    /**
     * Returns true only for an ApiStatusCodeException with code 42007, after showing the
     * pay-finished dialog; any other error returns false, leaving display to the caller.
     */
    internal fun handlePayError(throwable: Throwable): Boolean {
        if (throwable is ApiStatusCodeException) {
            when (throwable.code) {
                42007 -> {
                    showPayFinishDialog()
                    return  true
                }
            }
        }
        return false
    }

    /**
     * Enables the discount link and shows its arrow only when enable is true and the activity is
     * attached. Bounds are set to the drawable's minimum size because setCompoundDrawables draws
     * with the drawable's own bounds.
     */
    internal fun updateCouponStatus(enable: Boolean) {
        getView()!!.findViewById<TextView>(R.id.textViewPayDiscount).isEnabled = enable

        var couponD = if (enable && activity != null) ContextCompat.getDrawable(activity!!, R.drawable.mocar_ic_right_arrow) else null
        couponD?.setBounds(0, 0, couponD!!.minimumWidth, couponD!!.minimumHeight)
        getView()!!.findViewById<TextView>(R.id.textViewPayDiscount).setCompoundDrawables(null, null, couponD, null)
    }

    /**
     * A null summary clears currentOrderInfo but leaves the parking name, address and summary
     * views as they were.
     */
    private fun populateOrderInfo(orderInfo: MocarOrderSummary?) {
        currentOrderInfo = orderInfo
        orderInfo?.let { summary ->
            getView()!!.findViewById<TextView>(R.id.textViewParkingName).text = "还车点: " + summary.destinationParking.name    // 还车点文字
            getView()!!.findViewById<TextView>(R.id.textViewAddress).text = summary.destinationParking.address                            // 地址文字
            orderSummaryViewController.populate(summary)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Needs an attached activity, which onActivityCreated provides; the controller's loading
        // state drives the host's blocking progress dialog.
        payViewController = object: PayViewController(activity!!, object: LBSPayBack {
            override fun onPayResult(statusCode: Int, payDesc: String?) {
                when (statusCode) {
                    LBSPayBack.STATE_CODE_SUCCEED -> {  //支付成功
                        Timber.i("LBSPayBack: succeed")

                        // Success is published as an order copy with status 3 (COMPLETE) through
                        // postValue, so observers update on the main thread; nothing happens if no
                        // order is loaded.
                        currentOrderInfo?.copy(status = 3)?.let {
                            OrderStateModel.orderInfo.postValue(it)
                        }
                    }
                    // Only logged; no state or view changes while payment is in progress.
                    LBSPayBack.STATE_CODE_PAYING -> {  //支付正在进行
                        Timber.i("LBSPayBack: paying")
                    }

                    // Cancel and failure only show a toast; the order state and currentOrderInfo
                    // stay unchanged, so the user can tap pay again.
                    LBSPayBack.STATE_CODE_CANCEL -> {  //支付取消
                        Timber.i("LBSPayBack: cancel")
                        toast("支付取消")
                    }
                    LBSPayBack.STATE_CODE_FAILD -> {  //支付失败
                        Timber.i("LBSPayBack: failed")
                        toast("支付失败")
                    }
                }
            }
        }) {
            override fun showLoading(isShow: Boolean) {
                showDialog(isShow)
            }
        }
    }

     /**
      * Does nothing when the fragment is detached; dismissing the dialog finishes the host
      * activity.
      */
     fun showPayFinishDialog() {
         activity?.let { context ->
             var dialog = PayCompleteDialog(context)
             dialog.setOnDismissListener {
                 activity?.finish()
             }
             dialog.show()
         }
    }

    override fun onStart() {
        super.onStart()
        // Safe to call only because onActivityCreated runs before onStart and assigns the lateinit
        // controller.
        payViewController.start()
    }

    override fun onStop() {
        super.onStop()
        payViewController.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        //解除注册
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread. An empty couponId passes 1 as the second argument and any
     * other id passes null; the new coupon value reaches the couponInfo observer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveCoupon(info: MocarCouponSelectData) {
        Timber.e("DetailFinishedStateFragment ......" + info.couponId)
        OrderStateModel.getCouponInfo(info.couponId, if (info.couponId.isEmpty()) 1 else null)
    }

    /**
     * Skips the request while the pay view is already showing, so repeated taps open it only once.
     */
    internal fun showPaymentView(payId: String, payFee: Double) {
        if (payViewController.isShowing) {
            Timber.i("已经在支付了")
        }else {
            payViewController.showPayView(payId, payFee)
        }
    }

    /**
     * With no host callback attached, loading changes are dropped and no dialog appears.
     */
    private fun showDialog(isShow: Boolean){
        if(isShow){
            callback?.blockingProgressDialog()
        }else{
            callback?.dismissProgressDialog()
        }
    }
}
