/*
 * Shows a map of vehicle-return points for the current order's city, with a collapsible list and a
 * detail card for the selected point. The map's marker-loading stream fetches the parking list,
 * turns each point into a marker (plus the order's car, if any), and posts the list sorted by
 * distance to the view model. Observers on that list and on the view model's isExpend flag drive
 * the bottom bar, the list height and the toolbar. Marker selection opens or closes the detail
 * card, which can launch a third-party map app for navigation.
 */
package com.bridevo.mocar.mocar.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.transition.TransitionManager
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView

import com.bridevo.mocar.R
import com.bridevo.mocar.animation.PinLoadingParent
import com.bridevo.mocar.api.api
import com.bridevo.mocar.data.PoiLocationModel
import com.bridevo.mocar.lib.core.android.BasicTheme
import com.bridevo.mocar.lib.core.android.app.ImageLoaderProvider
import com.bridevo.mocar.lib.core.android.graphics.rippleDrawableRounded
import com.bridevo.mocar.lib.core.android.view.BaseFrameLayout
import com.bridevo.mocar.lib.core.android.view.BaseImageView
import com.bridevo.mocar.lib.core.android.view.displayDensity
import com.bridevo.mocar.lib.core.android.view.toast
import com.bridevo.mocar.location.Location
import com.bridevo.mocar.location.locationProvider
import com.bridevo.mocar.map.ImplementationType
import com.bridevo.mocar.map.invokeThirdPartyMapNavigation
import com.bridevo.mocar.mocar.api.mocarApi
import com.bridevo.mocar.mocar.data.MocarCarInfo
import com.bridevo.mocar.mocar.data.MocarOpenCity
import com.bridevo.mocar.mocar.data.MocarParkingLocation
import com.bridevo.mocar.mocar.model.OrderStateModel
import com.bridevo.mocar.mocar.ui.map.LoadedAction
import com.bridevo.mocar.mocar.ui.map.MapView
import com.bridevo.mocar.mocar.ui.map.MapViewport
import com.bridevo.mocar.mocar.ui.map.MapViewportProvider
import com.bridevo.mocar.mocar.ui.map.MarkerSeletedAction
import com.bridevo.mocar.mocar.ui.map.markerFractory.CarMarkerFactory
import com.bridevo.mocar.mocar.ui.map.markerFractory.CarReturnMarkerFactory
import com.bridevo.mocar.mocar.ui.map.markerFractory.MocarDetailAdapter
import com.bridevo.mocar.mocar.ui.vc.CarReturnListAdapter
import com.bridevo.mocar.mocar.viewModel.MocarDetailViewModel
import com.bridevo.mocar.mocar.widget.DefaultTransition
import com.bridevo.mocar.search.MidGeoSearcher
import com.bridevo.mocar.search.activity.AddressSearchActivity

class MocarReturnPointActivity : CarBaseActivity() {
    private lateinit var map: MapView
    private lateinit var viewModel: MocarDetailViewModel
    var locationA: Location? = null
    /**
     * The viewport is fixed: every call returns MapViewport(0, 0).
     */
    private val viewportProvider = object : MapViewportProvider {
        override fun currentViewport(): MapViewport {
            return MapViewport(0, 0)
        }
    }
    /**
     * Filled once in initMapView, before the isExpend observer reads heightPixels to size the
     * expanded list.
     */
    private val metric = DisplayMetrics()
    /**
     * Shared by every list expand/collapse animation; the detail card builds a fresh
     * DefaultTransition each time instead.
     */
    private val transition = DefaultTransition()

    override fun onCreate(sis: Bundle?) {
        super.onCreate(sis)
        setContentView(R.layout.mocar_activity_return_point)
        viewModel = ViewModelProviders.of(activity).get(MocarDetailViewModel::class.java)


        // Must run before the click listeners below, since they use map, which initMapView
        // assigns.
        initMapView(sis)
        findViewById<TextView>(R.id.start_address).text = "搜索目的地附近还车网点"
        findViewById<TextView>(R.id.start_address).setOnClickListener {
            AddressSearchActivity.searchLocation(this@MocarReturnPointActivity, true, object : AddressSearchActivity.OnSearchResultListener {
                // Re-centres the map on the chosen place, tagged with the provider's current
                // coordinate type, so nearby return points come into view.
                override fun onSearchResult(position: PoiLocationModel, place: String) {
                    //终点搜索结果
                    map.animateToMyLocation(Location(position.latitude, position.longitude, locationProvider.currentCoordinateType()), false)
                }
            })
        }
        findViewById<BaseImageView>(R.id.map_location_button).also { v ->
            v.setBackgroundDrawable(rippleDrawableRounded(
                    null,
                    BasicTheme.rippleOnLight,
                    v.layoutParams.run {
                        // The ripple corner radius is half the button size, giving a circle; a
                        // non-square button throws here rather than drawing a distorted ripple.
                        if (width == height) width else throw Exception("The width and height should be the same!")
                    } / 2
            ))
        }.also {
            it.setOnClickListener {
                // Does nothing when no location fix is available yet.
                locationProvider.location.get()?.let {
                    map.animateToMyLocation(it)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Starting and stopping the view model in onStart/onStop ties its work to the activity
        // being visible.
        viewModel.start()
    }

    override fun onStop() {
        super.onStop()
        viewModel.stop()
    }

    override fun onBackPressed() {
        // The location button is hidden only while the list is expanded, so Back first collapses
        // the list and only leaves the screen when it is already collapsed.
        if (findViewById<BaseImageView>(R.id.map_location_button).visibility == View.VISIBLE) {
            super.onBackPressed()
        } else {
            viewModel.isExpend.value = false
        }

    }

    private fun initMapView(sis: Bundle?) {

        map = MapView(
                this,
                findViewById<View>(R.id.mapLayer) as FrameLayout,
                findViewById<PinLoadingParent>(R.id.pin_parent), sis,
                null,
                viewportProvider,
                null,
                null,
                null,
                MocarDetailAdapter(activity as ImageLoaderProvider)
        )

        val carFactory = CarMarkerFactory(activity as ImageLoaderProvider)
        // Falls back to the provider's last location when the map has no pin; it throws if neither
        // is available. The value is captured once, so later distance sorting and geocoding use
        // this point.
        val pinLocation: Location = map.pinLocation ?: (locationProvider.location.get()!!)
        // Also captured once: later city changes do not update the bottom-bar label.
        val cityName: String? = pinLocation.cityName
        // Each time loading is entered, the car marker and path source are rebuilt from the
        // current order, and the return-point list is re-fetched for the city of the loading
        // location.
        map.mapModel.markerLoading.changes.subscribe { (isEnter, data, isUpdate) ->
            if (isEnter) {
                map.mapModel.walking = false
                val carInfo = OrderStateModel.orderInfo.value?.carInfo
                val carMarkerOption = carInfo?.let { it1 ->
                    carFactory.create(
                        it1
                    )
                }
                // The path starts at the car when the order has one, otherwise at the pin
                // location.
                map.mapModel.pathSource = carInfo?.location
                    ?: pinLocation
                val parkingPlaceMarkerFactory = CarReturnMarkerFactory(activity as ImageLoaderProvider)
                // The subscription is handed to beforeDestroy, tying it to the activity's
                // lifecycle.
                beforeDestroy(mocarApi.parkingLocationList(api.cityCode(data.location))
                        .subscribe({
                            val list = it.data.list//还车网点
                            val markerList = list.map { park ->
                                parkingPlaceMarkerFactory.create(
                                    park, false
                                )
                            }
                            // Nearest first. For example, points 2 km and 0.5 km from the pin are
                            // listed as 0.5 km, then 2 km.
                            viewModel.listParkingInfo.postValue(it.data.list.sortedBy { it.location.distance(pinLocation) })

                            // The car marker, when present, is appended after all parking markers
                            // in the same load action.
                            if (carMarkerOption != null) {
                                map.dispatchAction(
                                    LoadedAction(
                                        markerList + carMarkerOption,
                                        markerProducer = parkingPlaceMarkerFactory
                                    )
                                )
                            } else
                                map.dispatchAction(
                                    LoadedAction(
                                        markerList,
                                        markerProducer = parkingPlaceMarkerFactory
                                    )
                                )

                        }, {
                            // On a failed request only the car marker is shown, or a null list
                            // when the order has no car.
                            val list = if (carMarkerOption!=null) listOf(carMarkerOption) else null
                            map.dispatchAction(
                                LoadedAction(
                                    list ,
                                    markerProducer = parkingPlaceMarkerFactory
                                )
                            )
                        }))
            }
        }

        // Enter means a marker was tapped. Leaving the selection restores the bottom bar and hides
        // the detail card.
        map.mapModel.markerSelected.changes
                .subscribe { (isEnter, data, isUpdate) ->
                    if (isEnter) {
                        val mapData = data.markerOption.data
                        if (mapData is MocarParkingLocation) {
                            onParkingLocationSelected(mapData)
                        } else if (mapData is MocarOpenCity) {
                            map.animateToMyLocation(mapData.location)
                        }
                    } else {
                        findViewById<View>(R.id.parkBottom).visibility=View.VISIBLE
                        onParkingLocationUnSelected()
                    }
                }

        OrderStateModel.orderInfo.observe(this, Observer itresult@{
            // Ignores null orders and updates arriving while no marker load is active, so the car
            // marker is refreshed only while markers exist.
            if (it == null || !map.mapModel.markerLoading.active()) return@itresult Unit
            // Updates the first marker whose data is the car; find returns null when there is
            // none.
            map.updateMarker(map.markers().find { it.data is MocarCarInfo }, it.carInfo, false)
        })

        viewModel.listParkingInfo.observe(this, Observer {
            // An empty list clears the adapter and removes the bar's click, so the list cannot be
            // expanded. A null list takes the else branch, which changes only the label.
            if (it != null && it.size == 0) {
                findViewById<TextView>(R.id.bottomText).text = "该市暂无还车网点"
                findViewById<ListView>(R.id.listView).adapter = null
                findViewById<View>(R.id.parkBottom).setOnClickListener(null)
            }
            else {
                // Without a city name, it reverse-geocodes the pin through the Tencent
                // implementation. It falls back to a generic label when no POI comes back and
                // shows a toast on error.
                if (cityName == null || cityName.isBlank()) MidGeoSearcher.create(ImplementationType.TENCENT).reverseGeoCode(pinLocation).subscribe({
                    it.poiInfo?.let {
                        findViewById<TextView>(R.id.bottomText).text = "查看${it.city}全部还车网点"
                    } ?: run {
                        findViewById<TextView>(R.id.bottomText).text = "查看当前城市全部还车网点"
                    }
                }, { toast("网络错误") })
                else findViewById<TextView>(R.id.bottomText).text = "查看${cityName}全部还车网点"
                it?.let {
                    // Tapping a row collapses the list, then selects that point's marker, but only
                    // while markers are added to the map.
                    findViewById<ListView>(R.id.listView).adapter = CarReturnListAdapter(this, it, pinLocation, {
                        viewModel.isExpend.value = false
                        it?.let {
                            if (map.mapModel.markerAdded.active()) {
                                map.dispatchAction(MarkerSeletedAction(it))
                            }
                        }
                    })
                    findViewById<View>(R.id.parkBottom).setOnClickListener { viewModel.isExpend.value = true }
                }
            }
        })
        windowManager.defaultDisplay.getMetrics(metric)
        viewModel.isExpend.observe(this, Observer {
            // Starting the delayed transition before the changes below makes the visibility and
            // height updates animate together.
            with(findViewById<ListView>(R.id.listView).parent as ViewGroup) { TransitionManager.beginDelayedTransition(this, transition) }
            if (it == true) {
                findViewById<TextView>(R.id.start_address).visibility = View.GONE
                title = "还车网点列表"
                supportActionBar?.setHomeAsUpIndicator(R.drawable.common_ab_close_black)
                findViewById<BaseImageView>(R.id.map_location_button).visibility = View.GONE
                findViewById<View>(R.id.parkBottom).visibility = View.GONE
                findViewById<ListView>(R.id.listView).apply {
                    // Expanded height is the screen height minus 80 dp, rounded. For example, 1920
                    // px at density 3 gives 80*3+0.5 = 240.5, which truncates to 240, so the list
                    // is 1680 px tall.
                    layoutParams.height = metric.heightPixels - (80 * displayDensity + 0.5f).toInt()
                }
            } else if (it == false) {
                findViewById<TextView>(R.id.start_address).visibility = View.VISIBLE
                title = ""
                supportActionBar?.setHomeAsUpIndicator(R.drawable.common_ab_back_black)
                findViewById<BaseImageView>(R.id.map_location_button).visibility = View.VISIBLE
                findViewById<View>(R.id.parkBottom).visibility = View.VISIBLE
                findViewById<ListView>(R.id.listView).apply {
                    // 0*density+0.5 truncates to 0, so the list collapses to zero height. A null
                    // value matches neither branch and changes nothing.
                    layoutParams.height = (0 * displayDensity + 0.5f).toInt()
                }
            }
        })
    }

    private fun onParkingLocationSelected(info: MocarParkingLocation) {

        with(findViewById<BaseFrameLayout>(R.id.bottom_card).parent as ViewGroup) { TransitionManager.beginDelayedTransition(this, DefaultTransition()) }
        // The bottom bar and the detail card take turns; the unselect branch of the selection
        // stream shows the bar again.
        findViewById<View>(R.id.parkBottom).visibility = View.GONE
        findViewById<BaseFrameLayout>(R.id.bottom_card).visibility = View.VISIBLE
        findViewById<TextView>(R.id.textViewParkingName).text = info.name
        findViewById<TextView>(R.id.textViewAddress).text = info.address
        // A point counts as full when its parking count equals its capacity. For example, 10 of 10
        // shows the full label and hides navigation.
        val noParking = (info.parkingCount == info.capacity)
        findViewById<TextView>(R.id.textViewNoCar).text = "暂无车位"
        findViewById<TextView>(R.id.textViewNoCar).visibility = if (noParking) View.VISIBLE else View.INVISIBLE
        (arrayOf(findViewById<View>(R.id.viewDivider), findViewById<TextView>(R.id.viewNavigate))).forEach {
            // INVISIBLE rather than GONE keeps the card's layout the same whether or not the point
            // is full.
            it.visibility = if (noParking) View.INVISIBLE else View.VISIBLE
        }

        // Replaced on each selection, so it always navigates to the point currently shown.
        findViewById<TextView>(R.id.viewNavigate).setOnClickListener { v: View? ->
            // 调起导航
            val current = locationProvider.location.get() ?: run {
                toast("无法获取当前位置")
                return@setOnClickListener
            }
            // A null result means no supported map app was found, and a toast is shown instead of
            // starting an activity.
            invokeThirdPartyMapNavigation(current, info.location, info.address)?.run {
                startActivity(this)
            } ?: run {
                toast("手机未安装支持的地图软件")
            }
        }
    }


    private fun onParkingLocationUnSelected() {
        // The transition is begun on the card's parent so the card animates out.
        with(findViewById<BaseFrameLayout>(R.id.bottom_card).parent as ViewGroup) { TransitionManager.beginDelayedTransition(this, DefaultTransition()) }
        findViewById<BaseFrameLayout>(R.id.bottom_card).visibility = View.GONE
    }

}
