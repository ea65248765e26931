/*
 * Process-wide holder of the current car booking and order state, exposed to observers as
 * LiveData. load() fetches the current state, posts each part to its own LiveData and raises
 * pulling while the request runs. Coupon details are fetched separately into couponInfo. A login
 * subscription and the error path both call clear(), which empties booking, order and display
 * type. serverTimeDiff records the offset between server and device clocks.
 */
package com.bridevo.mocar.mocar.model

import android.arch.lifecycle.MutableLiveData
import com.bridevo.mocar.api.api
import com.bridevo.mocar.lib.core.android.rxjava.observeMain
import com.bridevo.mocar.mocar.api.MocarApi
import com.bridevo.mocar.mocar.api.mocarApi
import com.bridevo.mocar.mocar.data.MocarCouponData
import com.bridevo.mocar.mocar.data.MocarOrderSummary
import com.bridevo.mocar.mocar.data.UserMocarBooking
import com.bridevo.mocar.net.common.ApiStatusCodeException
import com.bridevo.mocar.ui.showGeneralApiErrorUi
import timber.log.Timber

object OrderStateModel {
    val bookingInfo = MutableLiveData<UserMocarBooking>()
    val orderInfo = MutableLiveData<MocarOrderSummary>()
    val displayType = MutableLiveData<DisplayType>()
    val isNew = MutableLiveData<Boolean>()
    val pulling = MutableLiveData<Boolean>()
    val couponInfo = MutableLiveData<MocarCouponData>()

    /**
     * Returns a Completable, so callers only learn success or failure. The data itself reaches
     * observers through the LiveData fields.
     */
    fun load() = MocarApi.initStateCurrent().observeMain()
            .doOnSuccess {
                val bookInfo = it.data.userCarBooking
                // Runs before the posts, so serverTimeDiff is already updated when observers see
                // the new booking.
                tryUpdateServerTimeDiff(bookInfo)
                bookingInfo.postValue(bookInfo)
                orderInfo.postValue(it.data.carOrderSummary)
                displayType.postValue(DisplayType.of(it.data.displayType))
                isNew.postValue(it.data.isNew)
            }
            .doOnError {
                // Only an ApiStatusCodeException with code 250 resets state. Other errors leave
                // the last posted values in place.
                if (it is ApiStatusCodeException && it.code == 250) {
                    clear()
                }
            }
            .doFinally {
                // doFinally resets pulling on success, on error and on disposal, so a spinner
                // bound to it cannot stay on.
                pulling.postValue(false)
            }
            .doOnSubscribe {
                pulling.postValue(true)
            }
            .ignoreElement()

    fun getCouponInfo(couponId: String? = null, nonuse: Int? = null) {
        // Not moved to the main thread. postValue hands the value to observers on the main thread
        // anyway; on failure couponInfo keeps its old value.
        mocarApi.getCoupon(couponId = couponId, nonuse = nonuse).subscribe({
            couponInfo.postValue(it)
        }, {
            showGeneralApiErrorUi(it)
        })
    }

    init {
        // Runs on first access to the object. A false emission, meaning logged out, clears the
        // booking state.
        api.login.loggedInObservable.subscribe { if (!it) clear() }
    }

    fun clear() {
        // isNew, pulling and couponInfo are left as they are.
        bookingInfo.postValue(null)
        orderInfo.postValue(null)
        displayType.postValue(null)
    }

    var serverTimeDiff = 0L

    fun tryUpdateServerTimeDiff(bookInfo: UserMocarBooking?) {
        if (bookInfo != null &&
                bookInfo != UserMocarBooking.empty &&
                bookInfo.currentTime != 0L /* 服务器时间为 0 没参考价值 */) {
            // Example: server time 1,000,500 and device time 1,000,000 give a diff of 500. Adding
            // it to device time estimates server time.
            serverTimeDiff = bookInfo.currentTime - System.currentTimeMillis()
            Timber.d("serverTimeDiff is updated to $serverTimeDiff")
        }
    }

    enum class DisplayType(val value: Int) {
        UNKNOWN(0),
        NORMAL(1),//正常

        ID_NEED_UPLOAD(2),//身份证待上传
        ID_VERIFY_FAILED(3),//身份证未通过
        LICENSE_NEED_UPLOAD(4),//驾照待上传
        LICENSE_VERIFY_FAILED(5),//驾照未通过
        ID_VERIFYING(6),//审核中

        DEPOSIT_NEED_PAY(7), //未交押金
        DEPOSIT_REFUNDING(8)//押金退款中
        ;

        companion object {
            /**
             * Any unmatched or null value maps to UNKNOWN, e.g. of(9) or of(null).
             */
            fun of(value: Int?) = values().firstOrNull { it.value == value } ?: UNKNOWN
        }
    }

    enum class OrderStatus(val value: Int, val title: String = "") {
        STARTED(0, "用车中"),
        NEED_PAY(1, "支付车费"),
        CANCELED(2, "已取消"),
        COMPLETE(3, "完成"),
        REFUND(4, "退款"),
        PAYED(5, "行程结束"),
        UNKNOWN(6, "")
        ;


        companion object {
            /**
             * UNKNOWN has value 6, so of(6) also returns UNKNOWN, as does any value outside 0–6.
             */
            fun of(value: Int?) = values().find { it.value == value } ?: UNKNOWN
        }
    }

}
