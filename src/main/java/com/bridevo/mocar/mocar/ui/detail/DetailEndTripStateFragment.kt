/*
 * Shows the finished-trip screen for one order: the car picture, plate, model and fee, a coupon
 * line, links to the payment-detail and coupon web pages, and an evaluation dialog. Order data
 * comes from the shared OrderStateModel.orderInfo when it already holds a value; otherwise
 * mocarApi.getOrderDetail is called with the "orderId" argument, and both paths end in initView
 * and populateOrderSummary. isEvaluate records whether the order has been rated. While it is 0,
 * initView starts a MocarDetailViewModel and opens the dialog. The view model is stopped by the
 * observer, by a MocarEvaluateData event or in onStop. The EventBus registration made in
 * onActivityCreated is undone in onDestroyView, which also disposes the dialog.
 */
package com.bridevo.mocar.mocar.ui.detail

import android.arch.lifecycle.Observer
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bridevo.mocar.R
import com.bridevo.mocar.lib.core.android.res
import com.bridevo.mocar.lib.core.android.view.BaseTextView
import com.bridevo.mocar.mocar.api.mocarApi
import com.bridevo.mocar.mocar.data.MocarOrderSummary
import com.bridevo.mocar.mocar.model.MocarEvaluateData
import com.bridevo.mocar.mocar.model.OrderStateModel
import com.bridevo.mocar.mocar.ui.detail.base.DetailBaseFragment
import com.bridevo.mocar.mocar.ui.evaluate.EvaluateDialog
import com.bridevo.mocar.mocar.viewModel.MocarDetailViewModel
import com.bridevo.mocar.mocar.widget.withOptional100thFraction
import com.bridevo.mocar.ui.setTextInDinMedium
import com.bridevo.mocar.web.BaseWebViewActivity
import com.bridevo.mocar.web.WebPage

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

class DetailEndTripStateFragment: DetailBaseFragment() {
    /**
     * Rating flag, where 0 means not rated and 1 means rated. It is copied from isEvaluated of the
     * latest order, or set to 1 by onReceiveCoupon.
     */
    private var isEvaluate: Int = 0
    private var evaluateDlg: EvaluateDialog? = null
    private var currentOrder: MocarOrderSummary?=null
    private var orderId: String?=null
    private var viewModel: MocarDetailViewModel?=null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Null when the argument is missing. In that case loadDetail does nothing and the
        // pay-detail link falls back to the shared model's orderId.
        orderId = arguments?.getString("orderId")
        return inflater.inflate(R.layout.mocar_end_trip_layout, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A cached order in the shared model skips the network request.
        if(OrderStateModel.orderInfo.value != null) {
            initView(OrderStateModel.orderInfo.value)
        }else{
            loadDetail()
        }

        view.findViewById<LinearLayout>(R.id.evaluate)?.setOnClickListener {
            showEvaluateDlg()
        }
        view.findViewById<TextView>(R.id.endTripPayDetail)?.setOnClickListener {
            // With no argument but a cached order whose orderId is "A1", the payment-detail page
            // opens for "A1". With neither, the click does nothing.
            if(TextUtils.isEmpty(orderId)) {
                OrderStateModel.orderInfo.value?.orderId?.let {
                    startActivity(BaseWebViewActivity.newIntent("", WebPage.mocarPayDetail(it)))
                }
            }else{
                startActivity(BaseWebViewActivity.newIntent("", WebPage.mocarPayDetail(orderId!!)))
            }
        }
        view.findViewById<TextView>(R.id.endTripPayDiscount).setOnClickListener {
            startActivity(BaseWebViewActivity.newIntent("", WebPage.mocarCouponList(OrderStateModel.couponInfo.value?.couponId)))
        }
        // populateOrderSummary runs before isEvaluate is refreshed, so the hint text and the
        // stopLooper check both use the previous flag. As a result, the first update with
        // isEvaluated 1 only sets the flag, and the next update stops the view model.
        val orderObserver = Observer<MocarOrderSummary> {orderInfo ->
            populateOrderSummary(orderInfo)
            if(isEvaluate == 1){
                stopLooper()
            }
            isEvaluate = orderInfo?.isEvaluated ?: 0
        }
        OrderStateModel.orderInfo.observe(viewLifecycleOwner, orderObserver)
    }

    private fun populateOrderSummary(orderInfo: MocarOrderSummary?) {
        orderInfo?.apply {
            Glide.with(activity).load(orderInfo.carInfo.carTypeVO.imgMin).into(view!!.findViewById<ImageView>(R.id.endTripCarPreview))
            view!!.findViewById<TextView>(R.id.endTripPlateNum)?.setTextInDinMedium(orderInfo.carInfo.plateNumber)
            view!!.findViewById<TextView>(R.id.endTripCarModel)?.text = carInfo.carTypeVO.description + " · "+ carInfo.carTypeVO.seating +"座"
            // isEvaluate here is the fragment's field, not a property of the order, so it can lag
            // one update behind the order shown.
            view!!.findViewById<BaseTextView>(R.id.evaluateTxt)?.text = if(isEvaluate==0) getString(R.string.mocar_evaluate_hint) else getString(R.string.mocar_evaluated_hint)
            view!!.findViewById<TextView>(R.id.endTripFeeTillNow).text = orderInfo.payFee.withOptional100thFraction()
            //优惠券： 服务器返回

            if (orderInfo.deductionFee > 0) {
                view!!.findViewById<TextView>(R.id.endTripPayDiscount)?.apply {
                    text = Html.fromHtml(res.getString(R.string.mocar_coupon_hint, orderInfo.deductionFee.withOptional100thFraction())!!)
                }
            } else if(orderInfo.payId.isEmpty()){
                view!!.findViewById<TextView>(R.id.endTripPayDiscount)?.apply {
                    text = res.getString(R.string.mocar_no_coupon)!!
                }
            }else{
                view!!.findViewById<TextView>(R.id.endTripPayDiscount)?.apply {
                    text = res.getString(R.string.mocar_nouse_coupon)!!
                }
            }
        }
    }

    private fun initView(orderInfo: MocarOrderSummary?){
        currentOrder = orderInfo
        isEvaluate = orderInfo?.isEvaluated ?: 0
        // An unrated order starts the view model, created once and reused, and prompts the user
        // straight away.
        if(isEvaluate == 0){
            if(viewModel == null) {
                viewModel = MocarDetailViewModel()
            }
            viewModel?.start()
            showEvaluateDlg()
        }else if(viewModel != null){
            viewModel?.stop()
        }
        populateOrderSummary(orderInfo)
    }

    override fun onStop() {
        super.onStop()
        stopLooper()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveCoupon(info: MocarEvaluateData){
        Timber.e("Evaluate info >>> "+info.isEvalute)
        if(info.isEvalute){
            stopLooper()
            isEvaluate = 1
            // Orders loaded through loadDetail are not in the shared model, so the local copy is
            // used instead.
            populateOrderSummary(OrderStateModel.orderInfo.value ?: currentOrder)
        }
    }

    private fun stopLooper() {
        if(viewModel != null){
            viewModel?.stop()
        }
    }

    private fun showEvaluateDlg() {
        // The dialog needs a live activity and an attached fragment. On API 17 and above, a
        // destroyed activity also aborts.
        if (activity != null && !activity!!.isFinishing && isAdded ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity != null && activity!!.isDestroyed) {
                return
            }
            // A second click while the dialog is showing is ignored.
            if ((evaluateDlg != null && evaluateDlg!!.isShowing)) {
                return
            }
            // Only initView sets currentOrder, so tapping evaluate before the order has loaded
            // does nothing.
            if (currentOrder != null) {
                if (evaluateDlg == null) {
                    evaluateDlg = EvaluateDialog(activity!!)
                }
                evaluateDlg?.setIsOpaque(false)
                // The current flag is passed into the page URL, so the page is built for the rated
                // or unrated state.
                evaluateDlg?.showEvaluate(WebPage.mocarEvaluateUrl(currentOrder?.orderId, res.getString(R.string.mocar_evaluate_hint)!!, isEvaluate))
            }
        }

    }

    private fun loadDetail() {
        orderId?.let {
            mocarApi.getOrderDetail(it)
                    .subscribe({
                        it?.data?.apply {
                            // The response can arrive after the view is gone. populateOrderSummary
                            // dereferences view with !!, so it is skipped in that case.
                            if (view != null) {
                                initView(this)
                            }
                        }
                    }, {
                        it.printStackTrace()
                    })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if(evaluateDlg != null){
            evaluateDlg?.dispose()
            evaluateDlg = null
        }
        // Balances the register call in onActivityCreated. Without it, events would keep reaching
        // a fragment with no view.
        EventBus.getDefault().unregister(this)
    }
}
