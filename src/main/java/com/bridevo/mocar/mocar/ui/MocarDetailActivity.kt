/*
 * Shows a car order's detail screen: a map with the booked car and parking points, and a card area
 * whose fragment follows the order's state. Observers on OrderStateModel's bookingInfo and
 * orderInfo swap among the reserved, in-use, finished and trip-end fragments, and set the two
 * flags that pick the single options-menu item. initMapView builds the map. The map's first
 * marker-added event selects the car and starts observing orderInfo, which calls refreshMap.
 * refreshMap fetches parking points when more than five minutes have passed since the previous
 * order update, and otherwise reuses the cached markers. newIntent writes the order id and initial
 * status extras that onCreate reads.
 */
package com.bridevo.mocar.mocar.ui

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.transition.TransitionManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import com.bridevo.mocar.R
import com.bridevo.mocar.api.api
import com.bridevo.mocar.lib.core.android.BasicTheme
import com.bridevo.mocar.lib.core.android.app.TitleAction
import com.bridevo.mocar.lib.core.android.defaultPreferenceFn
import com.bridevo.mocar.lib.core.android.graphics.rippleDrawableRounded
import com.bridevo.mocar.lib.core.android.property.PreferenceProperty
import com.bridevo.mocar.lib.core.android.view.BaseImageView
import com.bridevo.mocar.lib.core.android.view.BaseLinearLayout
import com.bridevo.mocar.lib.core.android.view.displayDensity
import com.bridevo.mocar.lib.core.android.view.relativePositionTo
import com.bridevo.mocar.lib.core.android.view.toast
import com.bridevo.mocar.location.Location
import com.bridevo.mocar.location.locationProvider
import com.bridevo.mocar.mocar.api.mocarApi
import com.bridevo.mocar.mocar.data.MocarCarInfo
import com.bridevo.mocar.mocar.data.MocarParkingLocation
import com.bridevo.mocar.mocar.model.OrderStateModel
import com.bridevo.mocar.mocar.ui.detail.DetailEndTripStateFragment
import com.bridevo.mocar.mocar.ui.detail.DetailFinishedStateFragment
import com.bridevo.mocar.mocar.ui.detail.DetailInUseStateFragment
import com.bridevo.mocar.mocar.ui.detail.DetailInitStateFragment
import com.bridevo.mocar.mocar.ui.detail.DetailReservedStateFragment
import com.bridevo.mocar.mocar.ui.detail.base.DetailBaseFragment
import com.bridevo.mocar.mocar.ui.map.LoadedAction
import com.bridevo.mocar.mocar.ui.map.MapView
import com.bridevo.mocar.mocar.ui.map.MapViewport
import com.bridevo.mocar.mocar.ui.map.MapViewportProvider
import com.bridevo.mocar.mocar.ui.map.MarkerSeletedAction
import com.bridevo.mocar.mocar.ui.map.markerFractory.CarMarkerFactory
import com.bridevo.mocar.mocar.ui.map.markerFractory.CarReturnMarkerFactory
import com.bridevo.mocar.mocar.ui.map.markerFractory.MocarDetailAdapter
import com.bridevo.mocar.mocar.viewModel.MocarDetailViewModel
import com.bridevo.mocar.mocar.widget.DefaultTransition
import com.bridevo.mocar.mocar.widget.MocarUseCarGuideDialog
import com.bridevo.mocar.ui.showGeneralApiErrorUi
import com.bridevo.mocar.web.BaseWebViewActivity
import com.bridevo.mocar.web.WebPage
import com.bridevo.mocar.web.WebViewIntent
import com.bridevo.utils.mainHandler
import io.reactivex.functions.Consumer
import org.zaldafen.kotlinparsergenerator.JsonAdapter
import timber.log.Timber

class MocarDetailActivity : CarBaseActivity() {
    private lateinit var detailViewModel: MocarDetailViewModel
    /**
     * Guards the orderInfo observer registered in the markerAdded handler. That event can fire
     * more than once, and without this flag each firing would add another observer and another
     * refreshMap call per order update.
     */
    var orderObserveInited = false
    private lateinit var map: MapView

    private var orderId: String? = null
    /**
     * Read from the intent extra with a default of 0. onCreate acts only on the value 3, which
     * opens the trip-end card at once instead of waiting for orderInfo.
     */
    private var orderStatus = 0
    private var showUseCarInfo = false

    /**
     * Pixel paddings come from dp values rounded to the nearest pixel. At density 2.0 the bottom
     * is 600 px and the top is 112 px. The middle value is the customer service button's y offset
     * inside the map view.
     */
    private val viewportProvider = object : MapViewportProvider {
        override fun currentViewport(): MapViewport {
            val bottomPadding = (300 * displayDensity + .5f).toInt()
            val topPadding = (56 * displayDensity + .5f).toInt()
            val customViewRelativePosition = findViewById<View>(R.id.customer_service2).relativePositionTo(map.mapView)
            return MapViewport(topPadding, customViewRelativePosition.y, bottomPadding)
        }

    }

    val carFactory = CarMarkerFactory(activity)
    val parkingPlaceMarkerFactory = CarReturnMarkerFactory(activity)

    fun initMapView(sis: Bundle?) {
        // Sets the map's padding to the same 300 dp used as the viewport's bottom padding.
        val initHeightWhenLoaded = { map.setPadding(0, (300 * displayDensity + .5f).toInt()) }
        findViewById<FrameLayout>(R.id.mapLayer)?.let {
            map = MapView(
                this, it,
                findViewById(R.id.pin_parent),
                sis,
                initHeightWhenLoaded,
                viewportProvider,
                null,
                null,
                null,
                MocarDetailAdapter(activity)
            )
            map.mapModel.showPin = false
            map.mapModel.removeImmediately = true
            // 监听到marker加载请求时
            map.mapModel.markerLoading.changes.subscribe {
                // Only enter events are handled; leaving the loading state does nothing here.
                if (it.isEnter) {
                    // 添加车辆marker
                    val bookingInfo = OrderStateModel.bookingInfo.value
                    // A booking without an order shows only the car: walking mode is on and the
                    // car selection cannot be cleared. refreshMap reverses both settings once an
                    // order exists.
                    if (bookingInfo != null) {
                        map.mapModel.walking = true
                        map.mapModel.canUnselect = false
                        // The path source stays unset when no location fix exists yet as a
                        // booking's car marker is loaded.
                        locationProvider.location.get()?.let { map.mapModel.pathSource = it }
                        val carMarkerOption = carFactory.create(bookingInfo.carInfo)
                        val action = LoadedAction(listOf(carMarkerOption), carFactory)
                        map.dispatchAction(action)
                    }

                    // For an order, a load with no options is dispatched through the parking
                    // factory. The real parking and car markers come later from refreshMap.
                    if (OrderStateModel.orderInfo.value != null) {
                        val action = LoadedAction(null, parkingPlaceMarkerFactory)
                        map.dispatchAction(action)
                    }
                }
            }
            // 监听marker选中时
            map.mapModel.markerSelected.changes.subscribe { (isEnter, data) ->
                if (isEnter) {
                    // 把选中的停车点传给detailViewModel
                    val realData = data.markerOption.data
                    // Only parking locations reach the view model. Selecting the car marker is
                    // ignored, and any unselect clears the chosen parking point.
                    when (realData) {
                        is MocarParkingLocation -> detailViewModel.selectedParkingInfo.postValue(realData)
                        is MocarCarInfo -> {
                        }
                    }

                } else {
                    detailViewModel.selectedParkingInfo.postValue(null)
                }
            }

            // Captured by the orderInfo observer below. Starting at 0 makes the first refresh
            // always fetch parking points.
            var lastLoadingTime = 0L
            map.mapModel.markerAdded.changes.subscribe { change ->
                if (change.isEnter) {
                    // 模拟点击车辆marker
                    val bookingInfo = OrderStateModel.bookingInfo.value
                    if (bookingInfo != null) {
                        // Selects the booked car's marker as if it had been tapped, each time
                        // markers are added.
                        map.dispatchAction(MarkerSeletedAction(bookingInfo.carInfo))
                    }
                    if (!orderObserveInited) {
                        OrderStateModel.orderInfo.observe(this, Observer {
                            // The search center comes from markerLoading's data, so updates are
                            // skipped while marker loading is not active.
                            if (it != null && map.mapModel.markerLoading.active()) {
                                // The window is 300000 ms. If the previous update was at t and
                                // this one is at t+200000, need is false and cached parking
                                // markers are reused. At t+400000 the list is fetched again.
                                val need = System.currentTimeMillis() - lastLoadingTime > 5 * 60 * 1000
                                lastLoadingTime = System.currentTimeMillis()
                                refreshMap(map.mapModel.markerLoading.data().location, it.carInfo, need)
                            }
                        })
                        orderObserveInited = true
                    }
                }
            }
        }
    }

    /**
     * Puts the car marker on top and routes the path from the car. It then either fetches the
     * parking points for searchCenter's city (loading true) or reuses cacheMarkerOptions. Finally
     * it moves the camera to the car.
     */
    fun refreshMap(searchCenter: Location, carInfo: MocarCarInfo, loading: Boolean) {
        val carMarkerOption = carFactory.create(carInfo)
        map.mapModel.topMarkerOption = carMarkerOption
        map.mapModel.walking = false
        map.mapModel.canUnselect = true
        map.mapModel.pathSource = carInfo.location
        // The my-location marker is removed when the car is unlocked (lockState false) and kept
        // when it is locked.
        val removeLocationMarker = !carInfo.lockState
        // removeMyLocation is called only when the wanted state differs from the stored one, so
        // repeated order updates do not toggle it again.
        if (removeLocationMarker != map.mapModel.removeMyLocation) {
            map.removeMyLocation(removeLocationMarker)
            map.mapModel.removeMyLocation = removeLocationMarker
        }

        if (loading) {
            val disposable = mocarApi.parkingLocationList(api.cityCode(searchCenter)).subscribe({
                val markerOptions = it.data.list.map {
                    parkingPlaceMarkerFactory.create(it, false)
                }
                // Cached before dispatch so later non-loading refreshes can reuse the list without
                // another request.
                map.mapModel.cacheMarkerOptions = markerOptions
                val action =
                    LoadedAction(markerOptions + carMarkerOption, parkingPlaceMarkerFactory)
                map.dispatchAction(action)
            }, {
                // On a failed request, a load with no options is dispatched, and the cache keeps
                // its previous contents.
                val action = LoadedAction(null, parkingPlaceMarkerFactory)
                map.dispatchAction(action)
            })
            beforeDestroy(disposable)
        } else {
            // With no cached list yet, only the car marker is shown.
            val markerOptions = (map.mapModel.cacheMarkerOptions
                ?: emptyList()) + carMarkerOption
            val action = LoadedAction(markerOptions, parkingPlaceMarkerFactory)
            map.dispatchAction(action)
        }
        map.animateToMyLocation(carInfo.location)
    }

    override fun onCreate(sis: Bundle?) {
        super.onCreate(sis)
        setContentView(R.layout.mocar_activity_detail)

        // This placeholder title stays until a state fragment's show method sets its own title.
        setTitle("加载中...")
        orderStatus = intent.getIntExtra(ARG_ORDER_STATUS, 0)
        orderId = intent.getStringExtra(ARG_ORDER_ID)
        initMapView(sis)


        listOf<BaseImageView>(
            findViewById(R.id.customer_service2),
            findViewById(R.id.locate_myself3)
        ).forEach {
            val lp = it.layoutParams
            // The ripple radius is half the width, so both buttons get circular ripples. A
            // non-square button stops onCreate with an exception.
            if (lp.width != lp.height) throw Exception("The width and height should be the same!")
            it.setBackgroundDrawable(rippleDrawableRounded(
                null,
                BasicTheme.rippleOnLight,
                lp.width / 2
            ))
        }

        // Half the height as radius gives the return-point button a pill-shaped ripple.
        findViewById<BaseLinearLayout>(R.id.textViewReturnPoint).setBackgroundDrawable(rippleDrawableRounded(
            null,
            BasicTheme.rippleOnLight,
            findViewById<BaseLinearLayout>(R.id.textViewReturnPoint).layoutParams.height.div(2)
        ))

        findViewById<BaseLinearLayout>(R.id.textViewReturnPoint).setOnClickListener {
            startActivity(Intent(this, MocarReturnPointActivity::class.java))
        }

        findViewById<BaseImageView>(R.id.customer_service2).setOnClickListener {
            startActivity(BaseWebViewActivity.newIntent("", WebPage.mocarCustomService()))
        }

        findViewById<BaseImageView>(R.id.locate_myself3).setOnClickListener {
            locationProvider.location.get()?.let {
                map.animateToMyLocation(it)
            }
        }

        // Only on a fresh start. After recreation the fragment manager restores whichever state
        // fragment was shown.
        if (sis == null) supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, DetailInitStateFragment(), "initState")
            .commitNow()

        // LiveData delivers held values only once the activity is started. So these observers
        // cannot call showInUseState before guideDialog is assigned on the next line.
        loadData()
        guideDialog = MocarUseCarGuideDialog(activity)
        when (orderStatus) {
            3 -> showTripEndState()
        }
    }

    private fun loadData() {
        detailViewModel = ViewModelProviders.of(this).get(MocarDetailViewModel::class.java)
        detailViewModel.loadingCount.observe(this, Observer {
            // A null count is treated as 0, which dismisses the progress dialog.
            if ((it ?: 0) > 0) blockingProgressDialog() else dismissProgressDialog()
        })
        // 若observe到存在预约
        OrderStateModel.bookingInfo.observe(this, Observer {
            it?.let { showReservedState() }
        })
        OrderStateModel.orderInfo.observe(this, Observer {
            // The posted check runs after the current update and only logs when both the order and
            // the booking are gone. It does not close the screen.
            mainHandler.post {
                if (OrderStateModel.orderInfo.value == null && OrderStateModel.bookingInfo.value == null) {
                    Timber.i("order/booking canceled. quit now")
                }

            }
            it?.let {
                // Status 0 means in use, 1 means finished and 3 means trip end. Any other status
                // leaves the current fragment in place.
                when (it.status) {
                    0 -> showInUseState()
                    1 -> showFinishedState()
                    3 -> showTripEndState()
                }
            }
        })
    }

    /**
     * Starts true, so the menu offers cancelling until a later state turns this flag off.
     */
    private var showCancelBooking = true

    /**
     * Both possible items share id 0, and cancel takes precedence. When neither flag is set the
     * menu stays empty.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (showCancelBooking) {
            menu.add(0, 0, 0, "取消预约")
        } else if (showUseCarInfo) {
            menu.add(0, 0, 0, "用车指南")
        }

        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // findItem returns null when no item was added, so the safe call skips that case.
        menu.findItem(0)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            0 -> {
                if (showCancelBooking) {
                    // The emitted value is the number of cancellations left. Above 0, a confirm
                    // dialog opens, and its confirm action opens the cancel web page for the
                    // current booking id. Otherwise a toast says none are left.
                    detailViewModel.cancelBooking().subscribe({
                        val result = it
                        if (result > 0) {
                            alert(
                                "取消预约",
                                "当前剩余${result}次取消机会，您确定取消吗？",
                                TitleAction("取消预订", {
                                    OrderStateModel.bookingInfo.value?.id?.let {
                                        startActivity(
                                            BaseWebViewActivity.newIntent(
                                                "",
                                                WebPage.mocarCancelBooking(it)
                                            )
                                        )
                                    }
                                }),
                                TitleAction("暂不取消")
                            )
                        } else {
                            "抱歉，今日预约次数已用完".toast()
                        }
                    }, { showGeneralApiErrorUi(it) })
                    // The cancel branch consumes the click. The guide branch falls through to the
                    // superclass.
                    return true
                } else if (showUseCarInfo) {
                    startActivity(WebViewIntent.raw(WebPage.mocarUserGuide()))
                }
            }
            // This activity never adds item id 1. It is acted on only while the finished-state
            // fragment is shown.
            1 -> {
                val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
                if (fragment is DetailFinishedStateFragment) {
                    fragment.showPayFinishDialog()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each show method sets the menu flags and rebuilds the menu. It replaces the card fragment,
     * animated on card_frame, only when a different type is shown, so repeated updates of the same
     * state do not recreate it.
     */
    private fun showReservedState() {
        showCancelBooking = true
        showUseCarInfo = false
        invalidateOptionsMenu()
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) !is DetailReservedStateFragment) {
            TransitionManager.beginDelayedTransition(
                findViewById(R.id.card_frame),
                DefaultTransition()
            )
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, DetailReservedStateFragment(), "reservedState")
                .commitNow()
            setTitle("当前预约")
        }
    }

    private fun showInUseState() {
        showCancelBooking = false
        showUseCarInfo = true
        invalidateOptionsMenu()
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) !is DetailInUseStateFragment) {
            TransitionManager.beginDelayedTransition(
                findViewById(R.id.card_frame),
                DefaultTransition()
            )
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, DetailInUseStateFragment(), "inUseState")
                .commitNow()
            // The title is looked up from the current order status, so it follows whichever status
            // triggered this state.
            setTitle(OrderStateModel.OrderStatus.of(OrderStateModel.orderInfo.value?.status).title)

        }
        //增加引导弹窗
        if (OrderStateModel.isNew.value == true && haveShowUseCar.get() == false) {
            if (!guideDialog.isShowing) {
                // Without a car type no guide request is made.
                var carType = OrderStateModel.orderInfo.value?.carInfo?.carType?:null
                carType?.let {
                    mocarApi.getUserGuide(it.toString()).subscribe(Consumer {
                        if (it.isNotEmpty()) {
                            // Checked again because the request is asynchronous, and the dialog
                            // may have been shown while it was running.
                            if (!guideDialog.isShowing) {
                                guideDialog.setCancelable(false)
                                guideDialog.setCanceledOnTouchOutside(false)
                                guideDialog.show()
                                guideDialog.loadCardItem(guideDialog.buildUseCarGuideCardItems(it, {
                                    haveShowUseCar.update(true)
                                }), false)
                            }
                        }
                    }, Consumer {
                        it.printStackTrace()
                    })
                }
            }

        }
    }

    lateinit var guideDialog: MocarUseCarGuideDialog
    /**
     * A boolean persisted in the default preferences under haveShowUseCar, false until the guide
     * callback updates it.
     */
    val haveShowUseCar = PreferenceProperty<Boolean>(
        defaultPreferenceFn,
        "haveShowUseCar", false, JsonAdapter.booleanAdapter
    )

    private fun showFinishedState() {
        showCancelBooking = false
        showUseCarInfo = false
        invalidateOptionsMenu()
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) !is DetailFinishedStateFragment) {
            TransitionManager.beginDelayedTransition(
                findViewById(R.id.card_frame),
                DefaultTransition()
            )
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, DetailFinishedStateFragment(), "paymentState")
                .commitNow()
            setTitle(OrderStateModel.OrderStatus.of(OrderStateModel.orderInfo.value?.status).title)
        }
    }

    private fun showTripEndState() {
        showCancelBooking = false
        showUseCarInfo = false
        // Trip end hides the return-point, locate and customer service buttons. None of the other
        // states make them visible again.
        findViewById<BaseLinearLayout>(R.id.textViewReturnPoint).visibility = View.GONE
        findViewById<BaseImageView>(R.id.locate_myself3).visibility = View.GONE
        findViewById<BaseImageView>(R.id.customer_service2).visibility = View.GONE
        invalidateOptionsMenu()
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) !is DetailEndTripStateFragment) {
            TransitionManager.beginDelayedTransition(
                findViewById(R.id.card_frame),
                DefaultTransition()
            )
            val bundle = Bundle()
            // Passes the orderId intent extra to the fragment; it is null when the extra was
            // missing.
            bundle.putString("orderId", this.orderId)
            val fragment = DetailEndTripStateFragment()
            fragment.arguments = bundle
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment, "payedState")
                .commitNow()


            setTitle("行程结束")
        }
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        // The shown state fragment may consume the back press. Any other fragment, or one that
        // declines, falls back to the default behaviour.
        if (fragment !is DetailBaseFragment || !fragment.onBackPressed()) super.onBackPressed()
    }

    companion object {
        private val ARG_ORDER_STATUS = "ARG_ORDER_STATUS"
        private val ARG_ORDER_ID = "ARG_ORDER_ID"

        /**
         * Writes the two extras that onCreate reads. A status of 3 opens the trip-end state
         * directly.
         */
        fun newIntent(parent: Activity, orderId: String, status: Int) =
            Intent(parent, MocarDetailActivity::class.java).also {
                it.putExtra(ARG_ORDER_ID, orderId)
                it.putExtra(ARG_ORDER_STATUS, status)
            }
    }
}
