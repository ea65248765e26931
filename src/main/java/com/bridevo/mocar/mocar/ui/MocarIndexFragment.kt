/*
 * Hosts the car-rental home screen: a map of parking places and open cities, a status bar, a
 * banner and a bottom booking card. onCreate gets the view model; onViewCreated builds views,
 * observers and the pay controller; each onStart reloads order state, whose display type drives
 * updateLoginStatusBar. That method sets overridingAction, which the use-car and book-car buttons
 * run instead of normal booking while a step is pending. Selecting a map marker loads parking
 * detail, whose observer fills the booking card and corrects the marker's car count.
 */
package com.bridevo.mocar.mocar.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bridevo.mocar.R
import com.bridevo.mocar.api.api
import com.bridevo.mocar.app.XinteActivity
import com.bridevo.mocar.app.XinteLazyFragment
import com.bridevo.mocar.lib.core.android.BasicTheme
import com.bridevo.mocar.lib.core.android.app.TitleAction
import com.bridevo.mocar.lib.core.android.graphics.rippleDrawableRounded
import com.bridevo.mocar.lib.core.android.res
import com.bridevo.mocar.lib.core.android.view.displayDensity
import com.bridevo.mocar.lib.core.android.view.relativePositionTo
import com.bridevo.mocar.lib.core.android.view.toast
import com.bridevo.mocar.location.Location
import com.bridevo.mocar.location.locationProvider
import com.bridevo.mocar.mocar.api.reactOnMocarIdVerifyPreconditionsForChina
import com.bridevo.mocar.mocar.data.MocarOpenCity
import com.bridevo.mocar.mocar.data.MocarParkingCarInfo
import com.bridevo.mocar.mocar.data.MocarParkingDetail
import com.bridevo.mocar.mocar.data.MocarParkingLocation
import com.bridevo.mocar.mocar.model.OrderStateModel
import com.bridevo.mocar.mocar.model.PayViewController
import com.bridevo.mocar.mocar.ui.map.MapView
import com.bridevo.mocar.mocar.ui.map.MapViewport
import com.bridevo.mocar.mocar.ui.map.MapViewportProvider
import com.bridevo.mocar.mocar.ui.map.MarkerSeletedAction
import com.bridevo.mocar.mocar.ui.map.markerFractory.MocarIndexAdapter
import com.bridevo.mocar.mocar.ui.map.markerFractory.OpenCityMarkerFactory
import com.bridevo.mocar.mocar.ui.map.markerFractory.ParkingPlaceMarkerFactory
import com.bridevo.mocar.mocar.ui.vc.CarBookingViewController
import com.bridevo.mocar.mocar.ui.vc.HomeBannerViewController
import com.bridevo.mocar.mocar.ui.vc.StatusBarViewController
import com.bridevo.mocar.mocar.viewModel.MocarIndexViewModel
import com.bridevo.mocar.passport.activity.LoginActivity
import com.bridevo.mocar.pay.callback.LBSPayBack
import com.bridevo.mocar.ui.theme.theme.XinTeTheme
import com.bridevo.mocar.web.BaseWebViewActivity
import com.bridevo.mocar.web.WebPage
import com.bridevo.mocar.web.WebViewIntent

import android.widget.FrameLayout
import android.widget.TextView
import com.bridevo.mocar.animation.PinLoadingParent

import timber.log.Timber

/**
 * Makes the view visible at zero alpha, then animates it to full opacity over duration
 * milliseconds. A ViewPropertyAnimator starts on its own, so no start() call is needed.
 */
internal fun View.fadeIn(duration: Long) {
    visibility = View.VISIBLE
    alpha = 0f
    animate().alpha(1f).setDuration(duration)
}

class MocarIndexFragment : XinteLazyFragment() {
    /**
     * Request code for launching the detail screen. onActivityResult recenters the map on the pin
     * when this code comes back.
     */
    val REQUEST_CODE_DETAIL = 1001
    /**
     * Null until initView runs, so renders before then are skipped by the safe calls.
     */
    private var statusBarViewController: StatusBarViewController? = null
    private lateinit var viewModel: MocarIndexViewModel

    private lateinit var homeBannerViewController: HomeBannerViewController
    // Runs instead of the normal use-car flow while the status bar shows a pending step
    var overridingAction: (() -> Unit)? = null
    /**
     * Assigned only in initView, and only when the layout has mapLayer. Reading it before that
     * throws.
     */
    lateinit var map: MapView
    /**
     * Assigned at the end of onViewCreated. onStart and onStop start and stop it, so it must exist
     * before the fragment starts.
     */
    lateinit var payViewController: PayViewController
    /**
     * Set in initView. BookCarClickListener reads the selected car, parking id and parking
     * location from it.
     */
    var carBookingViewController: CarBookingViewController? = null
    // view look-ups of mocar_index_fragment (in place of kotlinx.android.synthetic)
    private val mapLayer get() = requireView().findViewById<FrameLayout>(R.id.mapLayer)
    private val pin_parent get() = requireView().findViewById<PinLoadingParent>(R.id.pin_parent)
    private val buttonUseCar get() = requireView().findViewById<TextView>(R.id.buttonUseCar)
    private val bottom_card_unlock get() = requireView().findViewById<View>(R.id.bottom_card_unlock)
    private val customer_service3 get() = requireView().findViewById<View>(R.id.customer_service3)
    private val map_location_button get() = requireView().findViewById<View>(R.id.map_location_button)
    private val textViewReturnPoint get() = requireView().findViewById<View>(R.id.textViewReturnPoint)
    private val viewStatusBarParent get() = requireView().findViewById<View>(R.id.viewStatusBarParent)
    private val banner_frame get() = requireView().findViewById<View>(R.id.banner_frame)
    private val bottom_card_container get() = requireView().findViewById<View>(R.id.bottom_card_container)

    /**
     * Gives the map its viewport. end is the y of map_viewport_end relative to the map view while
     * a marker is selected, and 0 otherwise. For example, an anchor 400 px below the map's top
     * gives MapViewport(0, 400).
     */
    private val viewportProvider = object : MapViewportProvider {
        override fun currentViewport(): MapViewport {
            val end = if (map.mapModel.markerSelected.active())
                requireView().findViewById<View>(R.id.map_viewport_end).let {
                    it.relativePositionTo(map.mapView).y
                }
            else
                0
            return MapViewport(0, end)
        }

    }

    /**
     * Inflates mocar_index_fragment without attaching it to parent.
     */
    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup?): View =
            inflater.inflate(R.layout.mocar_index_fragment, parent, false)

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run before bindViewModels, because the observers use map and
        // carBookingViewController.
        initView(savedInstanceState)
        bindViewModels()

        // Pay results: success reloads order state, paying only logs, and cancel or failure shows
        // a toast. Other status codes are ignored.
        payViewController = object: PayViewController(activity, object : LBSPayBack {
            override fun onPayResult(statusCode: Int, payDesc: String) {
                when (statusCode) {
                    LBSPayBack.STATE_CODE_SUCCEED -> {
                        Timber.i("LBSPayBack: succeed")
                        loadData()
                    }
                    LBSPayBack.STATE_CODE_PAYING -> {
                        Timber.i("LBSPayBack: paying")
                    }
                    LBSPayBack.STATE_CODE_CANCEL -> {
                        Timber.i("LBSPayBack: cancel")
                        toast("支付取消")
                    }
                    LBSPayBack.STATE_CODE_FAILD -> {
                        Timber.i("LBSPayBack: failed")
                        toast("支付失败")
                    }
                }
            }
        }) {
            // Shows or hides a blocking progress dialog during payment. The cast requires the host
            // activity to be a XinteActivity, or it throws.
            override fun showLoading(isShow: Boolean) {
                if (isShow) {
                    (activity as XinteActivity).blockingProgressDialog()
                } else {
                    (activity as XinteActivity).dismissProgressDialog()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        payViewController.start()
        // Each start adds a login subscription that re-renders the status bar on login changes.
        // Its disposable is passed to the activity's beforeStop.
        activity.beforeStop(api.login.loggedInObservable.subscribe {
            updateLoginStatusBar()
        })
        // Reloading on every start refreshes order and verification state after the user returns
        // from other screens.
        loadData()
    }

    override fun onStop() {
        super.onStop()
        payViewController.stop()
    }

    override fun onFragmentShow(firstShow: Boolean) {
    }

    override fun onFragmentHide() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_DETAIL -> {
                // Any result for REQUEST_CODE_DETAIL, whatever its resultCode, moves the map back
                // to the pin location when one exists.
                map.pinLocation?.let { map.animateToMyLocation(it, false) }
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun loadData() {
        // The progress bar shows on subscribe and hides in doFinally, which runs after success,
        // error or disposal alike.
        OrderStateModel.load()
                .doOnSubscribe { ShowProgressBar(this)() }
                .doFinally { HideProgressBar(this)() }
                .subscribe({
                }, {

                })
    }

    /**
     * Chooses the status bar content and overridingAction. Logged-out users see a sign-in prompt,
     * and the action is left unchanged. Logged-in users get one case per
     * OrderStateModel.displayType. It runs on login changes and on display type changes.
     */
    private fun updateLoginStatusBar() {
        when {
            !api.login.loggedIn() -> {
                statusBarViewController?.render(true, res.getString(R.string.zallerex_tip_status_user_not_login), res.getString(R.string.zallerex_sign_in), View.OnClickListener {
                    LoginActivity.doLogin(activityOrNull)
                })
            }
            else -> when (OrderStateModel.displayType.value) {
                // NORMAL with neither an order nor a booking clears both the action and the status
                // bar. Otherwise the order status chooses between the unpaid and the in-progress
                // alert.
                OrderStateModel.DisplayType.NORMAL -> if (OrderStateModel.orderInfo.value == null && OrderStateModel.bookingInfo.value == null) {
                    // apply runs the render with null as receiver and returns null, so
                    // overridingAction ends up null.
                    overridingAction = null.apply {
                        statusBarViewController?.render(null)
                    }
                } else {
                    // With only a booking and no order, of receives null. Any result other than
                    // NEED_PAY is treated as an ongoing order.
                    when (OrderStateModel.OrderStatus.of(OrderStateModel.orderInfo.value?.status)) {
                        OrderStateModel.OrderStatus.NEED_PAY -> {
                            // The status bar button opens the detail screen directly, while the
                            // booking buttons show this alert first.
                            overridingAction = UnpaidOrderAlert(this)
                            statusBarViewController?.render(false, "您有一个待支付的订单", "去支付", View.OnClickListener {
                                startActivityForResult(Intent(activity, MocarDetailActivity::class.java), REQUEST_CODE_DETAIL)
                            })
                        }
                        else -> {
                            overridingAction = UnfinishedOrderAlert(this)
                            statusBarViewController?.render(false, "您有一个进行中的订单", "查看", View.OnClickListener {
                                startActivityForResult(Intent(activity, MocarDetailActivity::class.java), REQUEST_CODE_DETAIL)
                            })
                        }
                    }
                }
                // The identity card screen opens only when
                // reactOnMocarIdVerifyPreconditionsForChina returns true. The status bar button
                // calls this same action.
                OrderStateModel.DisplayType.ID_NEED_UPLOAD -> {
                    overridingAction = {
                        when {
                            reactOnMocarIdVerifyPreconditionsForChina(activity) -> {
                                startActivity(Intent(activity, MocarIdCardInfoActivity::class.java))
                            }
                        }
                    }
                    statusBarViewController?.render(true, "尚未完成身份认证，无法用车", "去认证", View.OnClickListener {
                        overridingAction?.invoke()
                    })
                }
                // Both failed-verification cases open a web result page. They differ only in the
                // argument: "iden" here and "drive" for the license.
                OrderStateModel.DisplayType.ID_VERIFY_FAILED -> {
                    overridingAction = {
                        startActivity(BaseWebViewActivity.newIntent("", WebPage.mocarUserCertificationOfResult("iden")))
                    }
                    statusBarViewController?.render(true, "身份证认证失败，无法用车", "重新认证", View.OnClickListener {
                        overridingAction?.invoke()
                    })
                }
                // Opens license upload from either the status bar button or a booking button.
                OrderStateModel.DisplayType.LICENSE_NEED_UPLOAD -> {
                    overridingAction = {
                        startActivity(Intent(activity, MocarDriveIdVerifyActivity::class.java))
                    }
                    statusBarViewController?.render(true, "尚未上传驾驶证，无法用车", "上传", View.OnClickListener {
                        overridingAction?.invoke()
                    })
                }
                OrderStateModel.DisplayType.LICENSE_VERIFY_FAILED -> {
                    overridingAction = {
                        startActivity(BaseWebViewActivity.newIntent("", WebPage.mocarUserCertificationOfResult("drive")))
                    }
                    statusBarViewController?.render(true, "驾驶证审核未通过，无法用车", "重新上传", View.OnClickListener {
                        overridingAction?.invoke()
                    })
                }
                // While in review, the status bar has no button, so this alert appears only from
                // the booking buttons.
                OrderStateModel.DisplayType.ID_VERIFYING -> {
                    overridingAction = {
                        activity.alert(
                                "温馨提示",
                                "身份证和驾驶证信息审核中，暂无法用车。我们会在24小时内告知您审核结果。",
                                null,
                                TitleAction("我知道了")
                        )
                    }
                    statusBarViewController?.render(false, "证件信息审核中，审核通过后即可用车")
                }
                // Installs a DepositLoader, so each tap on the status bar button or a booking
                // button requests a deposit.
                OrderStateModel.DisplayType.DEPOSIT_NEED_PAY -> {
                    overridingAction = DepositLoader(this)
                    statusBarViewController?.render(true, "尚未缴纳保证金，无法用车", "交保证金", View.OnClickListener {
                        overridingAction?.invoke()
                    })
                }
                // As with review, the status bar has no button, and the refund notice shows only
                // from the booking buttons.
                OrderStateModel.DisplayType.DEPOSIT_REFUNDING -> {
                    overridingAction = {
                        activity.alert(
                                "温馨提示",
                                "押金退款中，暂无法用车，我们会在7个工作日内退换至原支付账户。",
                                null,
                                TitleAction("我知道了")
                        )
                    }
                    statusBarViewController?.render(false, "押金退款中，无法用车")
                }
                else -> {}
            }
        }
    }


    /**
     * A loadingCount above zero shows a blocking dialog, and zero or null dismisses it. A count of
     * 2 therefore keeps the dialog up until it falls back to 0.
     */
    private fun bindViewModels() {
        viewModel.loadingCount.observe(this, Observer<Int?> {
            (it?: 0).let {
                if (it > 0) {
                    activity.blockingProgressDialog()
                } else {
                    activity.dismissProgressDialog()
                }
            }
        })
        // A null detail means the selection was cleared. Exiting a still-active marker selection
        // keeps the map in step with the card.
        viewModel.selectedParkingPlace.observe(this, Observer<MocarParkingDetail?> { detail ->
            carBookingViewController?.populateData(detail)
            if (detail == null && map.mapModel.markerSelected.active()) {
                map.mapModel.markerSelected.exitToParent()
            }
            detail?.let {
                // update marker's car number
                map.markers().firstOrNull {
                    val data = it.data
                    data is MocarParkingLocation && data.parkingId == detail.parkingId
                }?.let { marker ->
                    // correct the parking count and update label
                    val carNumber = detail.carTypes.fold(0) { acc, carType ->
                        acc + carType.cars.size
                    }
                    val data = marker.data
                    if (data is MocarParkingLocation) {
                        // The marker is replaced only when the count changed. It uses a copy of
                        // its data, so other fields stay the same.
                        if (carNumber != data.parkingCount) {
                            map.updateMarker(map.marker(data), data.copy(parkingCount = carNumber))
                        }
                    }
                }
            }
        })
        // Observed with viewLifecycleOwner, so this observer is tied to the view's lifecycle
        // rather than the fragment's.
        OrderStateModel.displayType.observe(viewLifecycleOwner, Observer<OrderStateModel.DisplayType> {
            updateLoginStatusBar()
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate so that it exists before onViewCreated binds to it. It is scoped to
        // this fragment.
        viewModel = ViewModelProviders.of(this).get(MocarIndexViewModel::class.java)
    }

    private fun initView(sis: Bundle?) {
        // The corner radius is 6 dp rounded to pixels: at density 3.0, 6*3+0.5 = 18.5, which
        // truncates to 18.
        buttonUseCar.background = rippleDrawableRounded(XinTeTheme.xinteGrey1, BasicTheme.rippleOnDark, (6 * displayDensity + 0.5f).toInt())
        bottom_card_unlock.background = rippleDrawableRounded(null, BasicTheme.rippleOnDark, (6 * displayDensity + 0.5f).toInt())
        (arrayOf<View>(customer_service3, map_location_button)).forEach { v ->
            val lp = v.layoutParams
            // Round ripples need square views, with a radius of half the width; 48 px gives 24. A
            // non-square layout throws during setup.
            if (lp.width != lp.height) {
                throw Exception("The width and height should be the same!")
            }
            v.background = rippleDrawableRounded(null, BasicTheme.rippleOnLight, lp.width / 2)
        }

        // Map setup runs only when the layout contains mapLayer.
        if (view?.findViewById<View>(R.id.mapLayer) != null) {
            map = MapView(this, mapLayer, pin_parent, sis, ::tryInitOnAllReady, viewportProvider, null, null, null,
                    MocarIndexAdapter(activity), 10f)
            val parkingPlaceMarkerFactory = ParkingPlaceMarkerFactory(activity)
            val openCityMarkerFactory = OpenCityMarkerFactory(activity)
            map.mapModel.markerLoading.changes.subscribe(MarkerLoadingConsumer(parkingPlaceMarkerFactory, openCityMarkerFactory, this, sis))
            // Entering a marker: a parking marker loads its detail, and an open-city marker moves
            // the map to the city. Leaving one: unless the change is only an update, the selection
            // is cleared and the map returns to the pin.
            map.mapModel.markerSelected.changes.subscribe {
                if (it.isEnter) {
                    val location = it.data.markerOption.data
                    if (location is MocarParkingLocation) {
                        onParkingLocationSelected(location.cityCode, location.parkingId)
                    } else if (location is MocarOpenCity) {
                        map.animateToMyLocation(location.location)
                    }
                } else {
                    // back from child state to its parent
                    if (!it.isUpdate) {
                        onParkingLocationUnSelected()
                        map.pinLocation?.let { map.animateToMyLocation(it, false) }
                    }
                }
            }

            map_location_button.setOnClickListener {
                // Does nothing when there is no location fix yet.
                locationProvider.location.get()?.run {
                    map.animateToMyLocation(this)
                }
            }

            textViewReturnPoint.setOnClickListener {
                startActivity(Intent(activity, MocarReturnPointActivity::class.java))
            }
            // The root view must be focusable and focused to receive the back key.
            view?.isFocusableInTouchMode = true
            view?.requestFocus()
            view?.setOnKeyListener { _, keyCode, event ->
                event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && {
                    if (map.mapModel.markerSelected.active()) {
                        map.mapModel.markerSelected.exitToParent()
                        true
                    } else {
                        false
                    }
                }()
            }
        }

        // These run whether or not the map was set up.
        statusBarViewController = StatusBarViewController(viewStatusBarParent)
        homeBannerViewController = HomeBannerViewController(banner_frame, activity)
        carBookingViewController = CarBookingViewController(bottom_card_container, textViewReturnPoint)
        carBookingViewController?.onExpandListener = BottomCardExpandListener(this)
        carBookingViewController?.setBookCarListener(BookCarClickListener(this))
        // Use car applies, in order: login, then overridingAction, then selecting the nearest
        // marker.
        carBookingViewController?.setUseCarListener(View.OnClickListener {
            when {
                !api.login.loggedIn() -> LoginActivity.doLogin(activityOrNull)
                overridingAction != null -> overridingAction?.invoke()
                // Once markers are added, the nearest one is selected, and a null nearest shows
                // the no-vehicle toast. Before markers are added, a loading toast shows instead.
                map.mapModel.markerAdded.active() -> map.mapModel.nearest?.run {
                    map.dispatchAction(MarkerSeletedAction(data))
                } ?: toast("当前城市暂无可用车辆")
                else -> toast("网点数据加载中，请稍后再试！")
            }
        })
        buttonUseCar.text = getString(R.string.mocar_book_this_car)

        customer_service3.setOnClickListener {
            startActivity(WebViewIntent.raw(WebPage.mocarCustomService()))
        }
    }

    /**
     * Passed to the MapView constructor; it has an empty body.
     */
    private fun tryInitOnAllReady() {
    }

    @SuppressLint("CheckResult")
    internal fun bookCarNow(selectedParkingId: String, selectedCarInfo: MocarParkingCarInfo, selectedParkingLocation: Location) {
        when {
            !api.login.loggedIn() -> LoginActivity.doLogin(activity)
            else -> viewModel.bookCar(selectedParkingId, selectedCarInfo.carId, selectedParkingLocation)
                    .subscribe(BookCarNowConsumer(this), BookCarNowErrorConsumer)
        }
    }

    @SuppressLint("CheckResult")
    fun onParkingLocationSelected(cityCode: String, parkingId: Int) {
        viewModel.loadParkingPlaceDetail(cityCode, parkingId)
                .subscribe(ParkingSelectedComplete, ParkingSelectedError)
    }

    fun onParkingLocationUnSelected() {
        // Called when a parking marker is left; it clears the selected parking place.
        viewModel.invalidateSelectedParkingPlace()
    }
}
