/*
 * Shows a reserved car booking and lets the user unlock it, flash its lights or ring its bell
 * until the reservation runs out. Booking data flows from the shared OrderStateModel.bookingInfo
 * observer into populateBookingInfo, which fills the parking and car views and stores the booking
 * and its end time in fields. A one-second TimerTask started in onStart reads those fields to
 * render the countdown in the activity's top banner, or to close the screen once the booking is
 * gone. The unlock button checks the distance to the car, then performUnlock shows a busy state,
 * creates the order through the view model and reloads the order state, while pendingActions holds
 * the step that restores the idle button. onStop cancels the tick, restores the button and stops
 * view model polling, and onDestroyView clears subscriptions and hides the banner.
 */
package com.bridevo.mocar.mocar.ui.detail

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.support.transition.Fade
import android.support.transition.Slide
import android.support.transition.TransitionManager
import android.support.transition.TransitionSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bridevo.mocar.R
import com.bridevo.mocar.lib.core.android.BasicTheme
import com.bridevo.mocar.lib.core.android.graphics.rippleDrawableRect
import com.bridevo.mocar.lib.core.android.graphics.rippleDrawableRounded
import com.bridevo.mocar.lib.core.android.os.postOnUiThread
import com.bridevo.mocar.lib.core.android.view.BaseLinearLayout
import com.bridevo.mocar.lib.core.android.view.BaseTextView
import com.bridevo.mocar.lib.core.android.view.displayDensity
import com.bridevo.mocar.lib.core.android.view.toast
import com.bridevo.mocar.lib.core.android.app.TitleAction
import com.bridevo.mocar.location.CoordinateType
import com.bridevo.mocar.location.Location
import com.bridevo.mocar.location.locationProvider
import com.bridevo.mocar.map.invokeThirdPartyMapNavigation
import com.bridevo.mocar.mocar.data.UserMocarBooking
import com.bridevo.mocar.mocar.model.OrderStateModel
import com.bridevo.mocar.mocar.ui.MocarDetailActivity
import com.bridevo.mocar.mocar.ui.detail.base.DetailBaseFragment
import com.bridevo.mocar.mocar.viewModel.MocarDetailViewModel
import com.bridevo.mocar.ui.logApiErrorSilently
import com.bridevo.mocar.ui.setTextInDinMedium
import com.bridevo.mocar.ui.setTextWithNumbersInDinMedium
import com.bridevo.mocar.ui.setTextWithNumbersInDinRegular
import com.bridevo.mocar.ui.showGeneralApiErrorUi
import com.bridevo.mocar.ui.theme.dialog.BaseAlertDialog
import com.bridevo.mocar.ui.theme.theme.XinTeTheme
import com.bridevo.utils.mainHandler

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.util.Timer
import java.util.TimerTask

import timber.log.Timber

class DetailReservedStateFragment: DetailBaseFragment() {
    /**
     * Daemon timer thread, so it never keeps the process alive; its ticks must hop to the main
     * thread before touching views.
     */
    private val timer = Timer("reserved-state-tick", true)
    /**
     * Replaced by a fresh task on every onStart, because a TimerTask that has been cancelled
     * cannot be scheduled again.
     */
    var task: TimerTask? = null
    /**
     * Epoch millis at which the reservation ends, taken from the booking; until a booking arrives
     * it holds the fragment's creation time.
     */
    private var endTime: Long = System.currentTimeMillis()

    /**
     * Disposed in onStop together with the view model polling.
     */
    var polling: Disposable? = null

    /**
     * Holds the flash, ring and unlock subscriptions; cleared in onDestroyView so their callbacks
     * stop with the view.
     */
    private val disposables = CompositeDisposable()

    /**
     * Latest booking pushed by the observer, null when there is none; the timer tick and
     * performUnlock branch on it.
     */
    private var currentBookingInfo: UserMocarBooking? = null

    private lateinit var viewModel: MocarDetailViewModel

    /**
     * Banner view owned by the activity, not by this fragment's layout, so it is shown on view
     * creation and hidden by hand in onDestroyView.
     */
    var viewTopBanner: View? = null

    /**
     * Restores the unlock button to its idle look; set by performUnlock, run on unlock failure or
     * in onStop, and it clears itself when run.
     */
    private var pendingActions: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.mocar_layout_reserved, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to the activity, so this fragment shares the view model instance with the
        // activity and its other fragments.
        viewModel  = ViewModelProviders.of(activity!!).get(MocarDetailViewModel::class.java)

        // 直接, 单方面监听订单状态
        OrderStateModel.bookingInfo.observe(viewLifecycleOwner, Observer {
            // Tied to the view lifecycle, so updates stop after onDestroyView and requireView
            // inside populateBookingInfo has a view.
            populateBookingInfo(it)
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Corner radius of 6 dp turned into pixels with rounding, e.g. density 3 gives 18.5,
        // truncated to 18.
        requireView().findViewById<BaseLinearLayout>(R.id.buttonUseCar).background = rippleDrawableRounded(XinTeTheme.xinteGrey1, BasicTheme.rippleOnDark,
            (6 * displayDensity + 0.5f).toInt())
        requireView().findViewById<LinearLayout>(R.id.buttonFlash).background = rippleDrawableRect(Color.TRANSPARENT, BasicTheme.rippleOnLight)
        requireView().findViewById<LinearLayout>(R.id.buttonRing).background = rippleDrawableRect(Color.TRANSPARENT, BasicTheme.rippleOnLight)

        // Top banner, 设置相位 & 显示
        viewTopBanner = (callback as? MocarDetailActivity)?.findViewById(R.id.viewTopBanner)

        // Show banner if exists
        viewTopBanner?.also {
            // Slides down from the top while fading, applied to the banner's children as it
            // becomes visible.
            val transition = TransitionSet()
                .addTransition(Slide(Gravity.TOP))
                .addTransition(Fade(Fade.IN))
                .addTransition(Fade(Fade.OUT))
            TransitionManager.beginDelayedTransition(it as ViewGroup, transition)
            it.visibility = View.VISIBLE
        }

        // Each tap starts a new request; the Lottie animation plays only after the call succeeds,
        // and failures go to the general API error UI.
        requireView().findViewById<LinearLayout>(R.id.buttonFlash).setOnClickListener {
            viewModel.doubleFlash().subscribe({
                requireView().findViewById<LottieAnimationView>(R.id.buttonFlashImage)?.playAnimation()
            }, {
                showGeneralApiErrorUi(it)
            }).also { disposables.add(it) }
        }
        requireView().findViewById<LinearLayout>(R.id.buttonRing).setOnClickListener {
            viewModel.ringBell().subscribe({
                requireView().findViewById<LottieAnimationView>(R.id.buttonRingImage)?.playAnimation()
            }, {
                showGeneralApiErrorUi(it)
            }).also { disposables.add(it) }
        }



        //
        // Setup buttons
        //
        requireView().findViewById<BaseTextView>(R.id.buttonUseCarText).text = "开锁"
        requireView().findViewById<ProgressBar>(R.id.buttonUseCarImage).visibility = View.GONE
        requireView().findViewById<BaseLinearLayout>(R.id.buttonUseCar).isEnabled = true
        // Reads the booking straight from OrderStateModel rather than the cached field, so the car
        // location is the latest one pushed.
        requireView().findViewById<BaseLinearLayout>(R.id.buttonUseCar).setOnClickListener {
            // 先做温馨检测
            val remoteBooking = OrderStateModel.bookingInfo.value
            val remoteLocation = remoteBooking?.carInfo?.location
            // Distance stays null when there is no booking or no car location.
            val distance = if (remoteBooking == null || remoteLocation == null) {
                null
            } else {
                // Without a location fix the distance stays null and the warning is shown.
                locationProvider.location.get()?.let { remoteLocation.distance(it) }
            }

            // 选择是否 warning 用户的开锁行为
            if ((distance ?: 111.1) > 100) {
                // A null distance counts as 111.1, so missing data always lands here; e.g. 80
                // skips the warning and unlocks directly, while 150 warns.
                Timber.w("距离车辆超过 100M: ${distance} m")
                // Unlock runs only if the user confirms; the cancel action does nothing.
                callback?.alert("温馨提示", "您目前距离车辆位置过远，您确认开锁吗？",
                    TitleAction("确认开锁") {
                        performUnlock()
                    },
                    TitleAction("取消")
                )
                // Returns so the unlock below does not run before the user answers.
                return@setOnClickListener
            }

            // 在这个点下去, 真正执行开锁操作
            performUnlock()
        }

        requireView().findViewById<ProgressBar>(R.id.buttonUseCarImage).visibility = View.GONE

    }

    // 此函数将执行整个开锁动作
    fun performUnlock() {
        // 没有订单信息, 没办法做 unlock
        if (currentBookingInfo == null) {
            // Without booking info there is nothing to unlock, so the button stays idle.
            toast("DEBUG: 下单发生了不好的事情")
            return
        }

        // Set before the request so both the error callback and onStop can bring the button back.
        pendingActions = {
            pendingActions = null
            requireView().findViewById<BaseTextView>(R.id.buttonUseCarText)?.text = "开锁"
            requireView().findViewById<ProgressBar>(R.id.buttonUseCarImage)?.visibility = View.GONE
            requireView().findViewById<BaseLinearLayout>(R.id.buttonUseCar)?.isEnabled = true
        }

        // 设置到进度 UI 的阶段
        postOnUiThread(Runnable {
            // Shows the spinner and disables the button so a second tap cannot start another order
            // while this one runs.
            requireView().findViewById<ProgressBar>(R.id.buttonUseCarImage)?.visibility = View.VISIBLE
            requireView().findViewById<BaseTextView>(R.id.buttonUseCarText)?.text = "开锁中"
            requireView().findViewById<BaseLinearLayout>(R.id.buttonUseCar)?.isEnabled = false
        })

        // 下单开锁
        viewModel.createOrder().subscribe({
            // On success the button keeps its busy state; reloading the order state lets the
            // observer push the new booking state.
            Timber.i("Unlock success now")

            // 开锁之后, 立刻重读一次订单状态
            OrderStateModel.load().subscribe({
            }, {
                logApiErrorSilently
            })
        }, {
            // Failure resets the button through pendingActions.
            toast("开锁失败，请稍后再试")
            pendingActions?.invoke()
        })?.also { disposables.add(it) } ?: return

    }

    override fun onStart() {
        super.onStart()

        // Refreshes the booking each time the fragment becomes visible; errors are not shown to
        // the user.
        OrderStateModel.load().subscribe({}, {
            logApiErrorSilently
        })
        // Polls like the other states (onStop stops it), so an expiry or a cancel by the web page shows here.
        viewModel.start()

        //
        // Time down counter logic
        //
        task = object : TimerTask() {
            // Runs on the timer thread, so all work is posted to the main handler.
            override fun run() {
                mainHandler.post {
                    // Remaining time against a server-corrected clock, endTime minus local time
                    // plus serverTimeDiff; e.g. 90 000 ms left shows 1:30 in the banner.
                    val periodTime = endTime - (System.currentTimeMillis() + OrderStateModel.serverTimeDiff)
                    // A present booking only updates the countdown; with no booking, the sign of
                    // periodTime tells expiry from cancellation in the branches below.
                    if (currentBookingInfo != null) {
                        populateWaitingTime(periodTime)

                    } else if (periodTime <= 0) {
                        // 时间到了, 关闭定时器
                        task?.cancel()

                        // 以下的结果为期望
                        // 1. 弹出对话框, 告知用户, 系统取消你的订单
                        // 2. 当用户知道了之后, 关闭当前页面
                        (callback?.alert("温馨提示", "您未在15分钟内开锁，系统已自动取消订单。",
                            null,
                            TitleAction("知道了", Runnable {
                                // The screen closes only after the user acknowledges the expiry
                                // dialog.
                                callback?.finish()
                            })
                        ) as BaseAlertDialog?)

                    } else {
                        // 时间没到, 订单却已经取消了:
                        // 发 Toast 告知用户, 然后关闭当前页面
                        toast("订单已经取消")
                        // Time is left but no booking is present, so the reservation was cancelled
                        // elsewhere and the screen closes.
                        callback?.finish()
                    }
                }
            }
        }
        // First tick comes after a delay equal to the millisecond part of the current time, e.g.
        // 350 ms at x.350 s, then one tick every 1000 ms.
        timer.scheduleAtFixedRate(task, System.currentTimeMillis() % 1000, 1000)
    }

    override fun onStop() {
        super.onStop()
        // Stops the countdown; onStart schedules a new task.
        task?.cancel()
        // Puts an unlock in progress back to idle, so the button is usable when the fragment
        // returns.
        pendingActions?.invoke()
        // Stops the polling started in onStart.
        viewModel.stop()
        polling?.dispose()
    }

    /**
     * Does nothing when the activity has no banner.
     */
    fun populateWaitingTime(periodTime: Long) {
        viewTopBanner?.also {
            it.findViewById<TextView>(R.id.textViewTimeRemaining).setTextWithNumbersInDinMedium(formatPeriod(periodTime))
        }
    }

    /**
     * Negative values show 0:00; otherwise whole seconds split into minutes and two-digit seconds.
     */
    private fun formatPeriod(ms: Long): String {
        return if (ms < 0)
            "0:00"
        else {
            // Integer division drops the fraction, e.g. 90 999 ms gives 90 s, shown as 1:30.
            val seconds = ms / 1_000
            "%d:%02d".format(seconds / 60, seconds % 60)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // clear rather than dispose, so the container still accepts subscriptions if the view is
        // created again.
        disposables.clear()

        // 当 UI 回收的时候, 也需要隐藏顶部横幅
        viewTopBanner?.visibility = View.GONE
        // Dropped so the fragment keeps no activity view after its own view is gone.
        viewTopBanner = null
    }

    // FIXME: 这个函数应该细分为, 刷新已下单 UI, 刷新已用车UI
    // TODO 一旦订单详情刷新, 都走这里
    private fun populateBookingInfo(bookingInfo: UserMocarBooking?) {
        // Stored before the null check so the timer tick sees a cleared booking.
        currentBookingInfo = bookingInfo
        if (bookingInfo == null) return

        // 先存下终止时间, 方便定时器倒计时
        endTime = bookingInfo.endTime

        // 填充停靠点相关的信息
        bookingInfo.sourceParking.let { parking ->
            requireView().findViewById<TextView>(R.id.textViewParkingName).text = parking.name
            requireView().findViewById<TextView>(R.id.textViewAddress).text = parking.address
            requireView().findViewById<TextView>(R.id.viewNavigate).setOnClickListener {
                // Without a current location fix the tap does nothing.
                val here = locationProvider.location.get() ?: return@setOnClickListener
                activity?.let { context ->
                    context.invokeThirdPartyMapNavigation(
                        here,
                        Location(parking.lat, parking.lng, CoordinateType.GCJ02),
                        parking.address)
                }?.also {
                    // A null navigation result, or a missing activity, skips this and falls
                    // through to the toast below.
                    startActivity(it)
                    return@setOnClickListener
                }

                toast("手机未安装支持的地图软件")
            }
        }

        // 填充车辆信息相关的内容
        bookingInfo.carInfo.let { car ->

            Glide.with(activity!!)
                .load(car.carTypeVO.imgMin)
                .into(requireView().findViewById<ImageView>(R.id.imageViewCarPreview))

            requireView().findViewById<TextView>(R.id.textViewPlateNum)?.setTextInDinMedium(car.plateNumber)
            requireView().findViewById<TextView>(R.id.textViewMiles)?.setTextWithNumbersInDinRegular("${car.bmsEnduranceMileage}公里")
            // Model description and seat count joined, e.g. "description · 5座".
            requireView().findViewById<TextView>(R.id.textViewCarModel)?.text = "${car.carTypeVO.description} · ${car.carTypeVO.seating}座"

            // 更新剩余电量标识
            requireView().findViewById<View>(R.id.viewBatteryRemain)?.background?.level = car.bmsRemainingEnergy
        }
    }
}
