/*
 * Shows the screen for a car order in use: the selected parking place with a navigation button,
 * the order summary and car details, remote car controls, and a two-step return flow. Data arrives
 * as LiveData from two activity-scoped view models and OrderStateModel, observed from
 * onActivityCreated, so views change in response to posted values rather than direct calls.
 * Posting non-null car info to returningCarInfo swaps the in-use panel for a return-check panel;
 * confirming then locks the car, ends the order and posts the result to returningCarStatus, which
 * drives three check indicators. Posting null to returningCarInfo, as back press does, swaps the
 * panels back, and the pendingActions closure undoes the confirm button's busy state.
 */
package com.bridevo.mocar.mocar.ui.detail

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.transition.ChangeBounds
import android.support.transition.Fade
import android.support.transition.TransitionManager
import android.support.transition.TransitionSet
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
import com.bridevo.mocar.lib.core.android.app.AndroidActivity
import com.bridevo.mocar.lib.core.android.app.TitleAction
import com.bridevo.mocar.lib.core.android.graphics.rippleDrawableRect
import com.bridevo.mocar.lib.core.android.graphics.rippleDrawableRounded
import com.bridevo.mocar.lib.core.android.res
import com.bridevo.mocar.lib.core.android.view.BaseLinearLayout
import com.bridevo.mocar.lib.core.android.view.BaseTextView
import com.bridevo.mocar.lib.core.android.view.displayDensity
import com.bridevo.mocar.lib.core.android.view.toast
import com.bridevo.mocar.location.CoordinateType
import com.bridevo.mocar.location.Location
import com.bridevo.mocar.location.locationProvider
import com.bridevo.mocar.map.invokeThirdPartyMapNavigation
import com.bridevo.mocar.mocar.data.MocarCarInfo
import com.bridevo.mocar.mocar.data.MocarEndOrderData
import com.bridevo.mocar.mocar.data.MocarEndOrderResponse
import com.bridevo.mocar.mocar.data.MocarOrderSummary
import com.bridevo.mocar.mocar.data.MocarParkingLocation
import com.bridevo.mocar.mocar.model.OrderStateModel
import com.bridevo.mocar.mocar.ui.MocarReturnPointActivity
import com.bridevo.mocar.mocar.ui.detail.base.DetailBaseFragment
import com.bridevo.mocar.mocar.ui.vc.OrderSummaryViewController
import com.bridevo.mocar.mocar.viewModel.MocarDetailViewModel
import com.bridevo.mocar.mocar.viewModel.MocarInUseStateViewModel
import com.bridevo.mocar.mocar.widget.DefaultTransition
import com.bridevo.mocar.mocar.widget.ShortTripPannel
import com.bridevo.mocar.net.common.ApiStatusCodeException
import com.bridevo.mocar.ui.setTextInDinMedium
import com.bridevo.mocar.ui.setTextWithNumbersInDinRegular
import com.bridevo.mocar.ui.showGeneralApiErrorUi
import com.bridevo.mocar.ui.theme.theme.XinTeTheme

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class DetailInUseStateFragment : DetailBaseFragment() {

    /**
     * Scoped to the host activity, so it is shared with anything else that gets it from that
     * activity; it issues the car commands and the lock-and-end-order call.
     */
    internal lateinit var viewModel: MocarDetailViewModel
    /**
     * Also activity-scoped. It carries the return flow as two values: returningCarInfo, where
     * non-null means the return-check panel is shown, and returningCarStatus, which sets the check
     * indicators.
     */
    internal lateinit var stateViewModel: MocarInUseStateViewModel
    private lateinit var orderSummaryViewController: OrderSummaryViewController
    /**
     * Last order summary received, including null.
     */
    private var currentOrderInfo: MocarOrderSummary? = null

    var polling: Disposable? = null

    /**
     * Holds the button-triggered command subscriptions so they are cancelled when the view is
     * destroyed.
     */
    private val viewDisposables = CompositeDisposable()

    /**
     * Resets the confirm-return button after it enters its busy state. It is set on each confirm
     * click, clears itself when invoked so it runs at most once per click, and is invoked on
     * errors and in onStop.
     */
    internal var pendingActions: (() -> Unit)? = null

    /**
     * Registers every observer here. The view models come from activity!!, so this must run while
     * the fragment is attached.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = ViewModelProviders.of(activity!!).get(MocarDetailViewModel::class.java)

        viewModel.selectedParkingInfo.observe(this, Observer { populateParkingPlace(it) })

        stateViewModel = ViewModelProviders.of(activity!!).get(MocarInUseStateViewModel::class.java)
        // A null value also arrives from onBackPressed, which is how the return-check panel is
        // closed.
        stateViewModel.returningCarInfo.observe(this, Observer {
            if (it != null) {
                showReturnCheckView(it)
            } else {
                dismissReturnCheckView()
            }
        })

        stateViewModel.returningCarStatus.observe(this, Observer {
            checkoutCarStatus(it)
        })

        // Each new order summary also redraws the parking section from the current selection. That
        // value may be null, which hides the section.
        OrderStateModel.orderInfo.observe(this, Observer {
            populateOrderInfo(it)
            populateParkingPlace(viewModel.selectedParkingInfo.value)
        })
    }

    /**
     * Fills in the parking name, address and navigation action when a place is given, then fades
     * the whole parking group in or out. The group is the parent of the parking-name view, so a
     * null place collapses it to GONE.
     */
    private fun populateParkingPlace(parkingInfo: MocarParkingLocation?) {
        if (parkingInfo != null) {
            requireView().findViewById<TextView>(R.id.textViewParkingName).text = parkingInfo.name
            requireView().findViewById<TextView>(R.id.textViewAddress).text = parkingInfo.address

            // Needs a current device location; a toast is shown if locationProvider has none yet. The
            // toast is reached when there is no activity or no map app can handle the navigation
            // intent.
            requireView().findViewById<TextView>(R.id.viewNavigate).setOnClickListener {
                activity?.let { activity ->
                    val currentLocation = locationProvider.location.get()
                    if (currentLocation == null) {
                        toast("暂未获取到当前位置，请稍后再试")
                        return@setOnClickListener
                    }
                    // The destination is built in the GCJ02 coordinate type from the stored lat
                    // and lng. A null intent falls through to the toast below.
                    val intent = activity.invokeThirdPartyMapNavigation(
                        currentLocation,
                        Location(parkingInfo.lat, parkingInfo.lng, CoordinateType.GCJ02),
                        parkingInfo.address
                    )
                    if (intent != null) {
                        startActivity(intent)
                        return@setOnClickListener
                    }
                }

                toast("手机未安装支持的地图软件")
            }
        }

        // The transition is started before the visibility change so that the show or hide, and the
        // resulting layout shift, are animated rather than instant.
        val trans = TransitionSet().apply {
            addTransition(Fade(Fade.IN))
            addTransition(ChangeBounds())
        }
        TransitionManager.beginDelayedTransition(
            requireView().findViewById<TextView>(R.id.textViewParkingName).parent as ViewGroup,
            trans
        )

        requireView().findViewById<TextView>(R.id.textViewParkingName).parent.let {
            it as ViewGroup
        }.visibility = if (parkingInfo != null) View.VISIBLE else View.GONE
    }

    /**
     * Only inflates the layout; all lookups and listeners are set up in onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.mocar_fragment_in_use, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The corner radius is 6 dp converted to pixels and rounded by adding 0.5 before
        // truncating. At density 2.75 that is 16.5 + 0.5 = 17 px; at density 3.0 it is 18.5,
        // truncated to 18 px.
        requireView().findViewById<BaseTextView>(R.id.buttonReturnCheckCar).background =
            XinTeTheme.xinteGrey8.rippleDrawableRounded(
                BasicTheme.rippleOnLight,
                (6 * displayDensity + 0.5f).toInt()
            )

        requireView().findViewById<BaseTextView>(R.id.buttonCarLock).background =
            XinTeTheme.xinteGrey1.rippleDrawableRounded(
                BasicTheme.rippleOnDark,
                (6 * displayDensity + 0.5f).toInt()
            )

        requireView().findViewById<BaseLinearLayout>(R.id.buttonConfirmReturnCar).background =
            XinTeTheme.xinteGrey1.rippleDrawableRounded(
                BasicTheme.rippleOnDark,
                (6 * displayDensity + 0.5f).toInt()
            )

        // The three icon buttons get rectangular ripples with no fill colour, so only the press
        // feedback is drawn.
        requireView().findViewById<LinearLayout>(R.id.buttonCarUnlock).background =
            rippleDrawableRect(
                0,
                BasicTheme.rippleOnLight
            )
        requireView().findViewById<LinearLayout>(R.id.buttonFlash).background =
            rippleDrawableRect(
                0,
                BasicTheme.rippleOnLight
            )
        requireView().findViewById<LinearLayout>(R.id.buttonRing).background =
            rippleDrawableRect(
                0,
                BasicTheme.rippleOnLight
            )

        orderSummaryViewController =
            OrderSummaryViewController(requireView().findViewById(R.id.layoutOrderSummary))

        // Unlock, flash and ring each complete with no value; on success the button's Lottie image
        // plays, and any failure goes to the general API error UI. Adding the subscription to
        // viewDisposables stops callbacks after onDestroyView, when requireView() would throw.
        requireView().findViewById<LinearLayout>(R.id.buttonCarUnlock).setOnClickListener {
            viewDisposables.add(viewModel.unlock().subscribe(Action {
                toast("开锁指令已发送！")
                requireView().findViewById<LottieAnimationView>(R.id.buttonCarUnlockImage)
                    .playAnimation()
            }, Consumer {
                showGeneralApiErrorUi(it)
            }))
        }

        requireView().findViewById<LinearLayout>(R.id.buttonFlash).setOnClickListener {
            viewDisposables.add(viewModel.doubleFlash().subscribe(Action {
                requireView().findViewById<LottieAnimationView>(R.id.buttonFlashImage)
                    .playAnimation()
            }, Consumer {
                showGeneralApiErrorUi(it)
            }))
        }

        requireView().findViewById<LinearLayout>(R.id.buttonRing).setOnClickListener {
            viewDisposables.add(viewModel.ringBell().subscribe(Action {
                requireView().findViewById<LottieAnimationView>(R.id.buttonRingImage)
                    .playAnimation()
            }, Consumer {
                showGeneralApiErrorUi(it)
            }))
        }

        // Lock gives only a toast on success; it has no animation.
        requireView().findViewById<BaseTextView>(R.id.buttonCarLock).setOnClickListener {
            viewDisposables.add(viewModel.lock().subscribe(Action { toast("锁车指令已发送！") }, Consumer {
                showGeneralApiErrorUi(it)
            }))
        }

        // Step one of returning: ask whether the order can be locked. The answer, if any, opens
        // the return-check panel through returningCarInfo.
        requireView().findViewById<BaseTextView>(R.id.buttonReturnCheckCar)
            .setOnClickListener {
                loadLockableStatus()
            }

        requireView().findViewById<BaseLinearLayout>(R.id.buttonConfirmReturnCar)
            .setOnClickListener {
                // The reset closure is stored before subscribing so that the error handler,
                // handleBlockingErrorAndShowDialog and onStop can all restore the button. It
                // restores the progress bar, label and enabled state.
                pendingActions = {
                    pendingActions = null

                    requireView().findViewById<ProgressBar>(R.id.buttonConfirmReturnCarProgress).visibility =
                        View.GONE
                    requireView().findViewById<BaseTextView>(R.id.buttonConfirmReturnCarText).text =
                        res.getString(R.string.lock_and_check_return)
                    requireView().findViewById<BaseLinearLayout>(R.id.buttonConfirmReturnCar).isEnabled =
                        true
                }

                viewDisposables.add(viewModel
                    .orderLockAndEndOrder()
                    .doOnSubscribe {
                        requireView().findViewById<ProgressBar>(R.id.buttonConfirmReturnCarProgress).visibility =
                            View.VISIBLE
                        requireView().findViewById<BaseTextView>(R.id.buttonConfirmReturnCarText).text =
                            "锁车中"
                        requireView().findViewById<BaseLinearLayout>(R.id.buttonConfirmReturnCar).isEnabled =
                            false
                    }
                    .subscribe(Consumer {
                        requireView().findViewById<BaseTextView>(R.id.buttonConfirmReturnCarText).text =
                            "关锁成功"

                        requireView().findViewById<BaseTextView>(R.id.buttonConfirmReturnCarText).text =
                            res.getString(R.string.lock_success)

                        // Posting the result updates the three check indicators through
                        // checkoutCarStatus. After success the button stays disabled until
                        // pendingActions runs in onStop.
                        stateViewModel.returningCarStatus.postValue(it)

                        if (it.shortJourney) {
                            // For a short trip, a bottom-sheet panel is shown instead of only
                            // staying on the check view.
                            showShortTripDialog(it.carId)
                        }
                    }, Consumer {
                        // On a handled blocking error the reset is left to that handler.
                        if (!handleBlockingErrorAndShowDialog(it)) {
                            toast("还车失败，请稍后再试")

                            pendingActions?.invoke()
                        }
                    }))
            }

    }

    /**
     * Paired with viewModel.stop() in onStop, so the view model's start/stop work follows the
     * fragment's visible lifetime.
     */
    override fun onStart() {
        super.onStart()

        viewModel.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // clear() rather than dispose() leaves the composite usable, so subscriptions added after
        // the view is recreated are still tracked.
        viewDisposables.clear()
    }

    override fun onStop() {
        super.onStop()

        viewModel.stop()

        // Leaving the screen restores the confirm button, whether the return succeeded or is still
        // in progress. The closure nulls itself, so this is a no-op if it has already run.
        pendingActions?.invoke()

        polling?.dispose()
    }

    /**
     * Blocking error codes are handled first; any other failure falls back to the general API
     * error UI.
     */
    private fun loadLockableStatus() {
        viewModel.orderIsLockable().subscribe(Consumer {
            stateViewModel.returningCarInfo.postValue(it)
        }, Consumer {
            if (!handleBlockingErrorAndShowDialog(it)) {
                showGeneralApiErrorUi(it)
            }
        })
    }

    /**
     * Shows the short-trip panel in a cancelable bottom sheet, only while an activity is attached.
     * The panel's callback reads ru when show() is called; ru is assigned after the sheet is
     * opened, and once posted it finishes the activity after 2 * 1000 ms.
     */
    internal fun showShortTripDialog(carId: String) {
        activity?.let {
            var ru: Runnable? = null
            val handler = Handler()
            val shortPanel = ShortTripPannel(requireActivity(),
                object : ShortTripPannel.ShowSuccessPanelCallback {
                    override fun show() {
                        ru?.let { handler.postDelayed(it, 2 * 1000) }
                    }
                })

            shortPanel.showHadQuestionPanel(carId)

            (activity as? AndroidActivity)?.bottomSheet(
                shortPanel.rootView,
                cancelable = true
            )
            ru = Runnable {
                activity?.finish()
            }
        }
    }

    /**
     * Returns true for the two error codes handled here, and false for every other code and for
     * any non-ApiStatusCodeException, leaving those to the caller. Both handled branches end by
     * invoking pendingActions.
     */
    internal fun handleBlockingErrorAndShowDialog(throwable: Throwable): Boolean {
        if (throwable is ApiStatusCodeException) {
            when (throwable.code) {
                // For this code the response body is parsed as an end-order response and posted as
                // the car status, so the indicators show which checks are still open. Everything
                // in the branch, including the reset, runs only when the body is non-null; true is
                // returned either way.
                42009 -> {
                    throwable.body?.also {
                        val data = MocarEndOrderResponse.parse(it).data
                        stateViewModel.returningCarStatus.postValue(data)

                        toast("请确认完成以下操作")

                        pendingActions?.invoke()
                    }
                    return true
                }

                // For this code an alert is shown with an action that opens
                // MocarReturnPointActivity. The reset below runs whether or not callback is
                // present.
                40017 -> {
                    callback?.also {
                        it.alert(
                            "温馨提示",
                            "您目前距离还车网点位置过于远，无法还车",
                            TitleAction("查看还车网点", {
                                activity?.also {
                                    startActivity(
                                        Intent(
                                            it,
                                            MocarReturnPointActivity::class.java
                                        )
                                    )
                                }
                            }),
                            TitleAction("取消")
                        )
                    }
                    pendingActions?.invoke()

                    return true
                }
            }
        }

        return false
    }

    /**
     * Hides the in-use panel and shows the return-check panel with one transition on the in-use
     * container's grandparent. The three indicators start disabled until a status is posted.
     */
    private fun showReturnCheckView(carInfo: MocarCarInfo?) {
        TransitionManager.beginDelayedTransition(
            requireView().findViewById<View>(R.id.mocarInUseContainer)
                .parent.parent as ViewGroup,
            DefaultTransition()
        )
        requireView().findViewById<View>(R.id.mocarInUseContainer).visibility = View.GONE

        requireView().findViewById<View>(R.id.mocarReturnCheckContainer).visibility = View.VISIBLE

        requireView().findViewById<View>(R.id.imageViewEngineCheck).isEnabled = false
        requireView().findViewById<View>(R.id.imageViewLightCheck).isEnabled = false
        requireView().findViewById<View>(R.id.imageViewWindowCheck).isEnabled = false

        // The return-point block is shown only for a real location: it must be neither null nor
        // equal to MocarParkingLocation.empty. Divider and navigate are set to INVISIBLE rather
        // than GONE, so they still take up layout space.
        if (carInfo?.carParkingLocation != null && carInfo?.carParkingLocation != MocarParkingLocation.empty) {
            requireView().findViewById<View>(R.id.layoutReturnParkingPlaceContainer).visibility =
                View.VISIBLE

            requireView().findViewById<View>(R.id.mocarReturnCheckContainer).findViewById<View>(
                R.id.viewDivider
            ).visibility = View.INVISIBLE
            requireView().findViewById<View>(R.id.mocarReturnCheckContainer).findViewById<View>(
                R.id.viewNavigate
            ).visibility = View.INVISIBLE

            requireView().findViewById<View>(R.id.mocarReturnCheckContainer)
                .findViewById<TextView>(R.id.textViewParkingName).text =
                "还车点: ${carInfo.carParkingLocation.name}"

            requireView().findViewById<View>(R.id.mocarReturnCheckContainer)
                .findViewById<TextView>(R.id.textViewAddress).text =
                carInfo.carParkingLocation.address
        } else {
            requireView().findViewById<View>(R.id.layoutReturnParkingPlaceContainer).visibility =
                View.GONE
        }
    }

    /**
     * handle return confirm response, disable/enable check box
     */
    private fun checkoutCarStatus(carStatus: MocarEndOrderData?) {
        if (carStatus != null) {
            requireView().findViewById<View>(R.id.imageViewEngineCheck).isEnabled = true
            requireView().findViewById<View>(R.id.imageViewLightCheck).isEnabled = true
            requireView().findViewById<View>(R.id.imageViewWindowCheck).isEnabled = true

            requireView().findViewById<View>(R.id.imageViewEngineCheck).isSelected =
                carStatus.motorState

            requireView().findViewById<View>(R.id.imageViewLightCheck).isSelected =
                carStatus.lampState
            requireView().findViewById<View>(R.id.imageViewWindowCheck).isSelected =
                carStatus.doorState
        } else {
            requireView().findViewById<View>(R.id.imageViewEngineCheck).isEnabled = false
            requireView().findViewById<View>(R.id.imageViewLightCheck).isEnabled = false
            requireView().findViewById<View>(R.id.imageViewWindowCheck).isEnabled = false
        }
    }

    /**
     * Infers that the check panel is open from the in-use panel not being VISIBLE, whether it is
     * GONE or INVISIBLE, instead of reading view-model state.
     */
    private fun returnCheckViewIsShowing(): Boolean {
        return requireView().findViewById<View>(R.id.mocarInUseContainer).visibility != View.VISIBLE
    }

    /**
     * Reverse of showReturnCheckView. Here the transition root is the in-use container's parent.
     */
    private fun dismissReturnCheckView() {
        TransitionManager.beginDelayedTransition(
            requireView().findViewById<View>(R.id.mocarInUseContainer).parent as ViewGroup,
            DefaultTransition()
        )
        requireView().findViewById<View>(R.id.mocarInUseContainer).visibility = View.VISIBLE

        requireView().findViewById<View>(R.id.mocarReturnCheckContainer).visibility = View.GONE
    }

    /**
     * The summary is stored even when null, but a null returns before any view is touched, so the
     * previous car details stay on screen.
     */
    private fun populateOrderInfo(orderInfo: MocarOrderSummary?) {
        currentOrderInfo = orderInfo

        if (orderInfo == null) {
            return
        }

        orderSummaryViewController.populate(orderInfo)

        Glide.with(requireActivity())
            .load(orderInfo.carInfo.carTypeVO.imgMin)
            .into(requireView().findViewById<ImageView>(R.id.imageViewCarPreview))

        requireView().findViewById<BaseTextView>(R.id.textViewPlateNum)
            .setTextInDinMedium(orderInfo.carInfo.plateNumber)

        // The energy value is used directly as the battery background's drawable level; Android
        // drawable levels run from 0 to 10000.
        requireView().findViewById<View>(R.id.viewBatteryRemain)
            .background.level = orderInfo.carInfo.bmsRemainingEnergy
        requireView().findViewById<TextView>(R.id.textViewMiles).setTextWithNumbersInDinRegular(
            "${orderInfo.carInfo.bmsEnduranceMileage}公里"
        )
    }

    /**
     * While the check panel is open, back posts null to returningCarInfo and consumes the event.
     * postValue delivers asynchronously, so the panel closes on a later main-thread pass through
     * the returningCarInfo observer.
     */
    override fun onBackPressed(): Boolean {
        if (returnCheckViewIsShowing()) {
            stateViewModel.returningCarInfo.postValue(null)
            return true
        }

        return super.onBackPressed()
    }
}
