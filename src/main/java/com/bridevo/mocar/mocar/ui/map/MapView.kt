/*
 * Puts a map on screen and keeps its markers, centre pin, selected route and camera in step with a
 * view-model of nested states. The constructor creates the map for the current location, inserts
 * its view under the layer's other children, and forwards the activity's lifecycle to it. Once the
 * map has loaded, it wires click and camera listeners and then subscribes to the model's state
 * changes. Marker loads flow from markerLoading to markerLoaded, which syncs markers, and then to
 * markerAdded, which allows selection. A selection draws a walking or riding route and fits the
 * camera around it; leaving the selection undoes both.
 */
package com.bridevo.mocar.mocar.ui.map

import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import com.bridevo.mocar.R
import com.bridevo.mocar.animation.PinLoadingParent
import com.bridevo.mocar.app.XinteActionAndUiComponentProvider
import com.bridevo.mocar.data.NearbyItem
import com.bridevo.mocar.lib.core.android.res
import com.bridevo.mocar.lib.core.android.app.LifecycleEvent
import com.bridevo.mocar.lib.core.android.app.LifecycleStage
import com.bridevo.mocar.lib.core.android.os.postOnUiThread
import com.bridevo.mocar.lib.core.android.rxjava.observeMain
import com.bridevo.mocar.lib.core.android.statetree.StateTreeChange
import com.bridevo.mocar.lib.core.android.statetree.emptyTreeData
import com.bridevo.mocar.lib.core.android.view.displayDensity
import com.bridevo.mocar.lib.core.android.view.toast
import com.bridevo.mocar.location.CoordinateType
import com.bridevo.mocar.location.geoRectByPoints
import com.bridevo.mocar.location.locationProvider
import com.bridevo.mocar.location.outerGeoRectByInnerGoeRect
import com.bridevo.mocar.location.routeLengthInMeters
import com.bridevo.mocar.location.Location
import com.bridevo.mocar.map.ImplementationType
import com.bridevo.mocar.map.MarkerOption
import com.bridevo.mocar.map.MidMap
import com.bridevo.mocar.map.MidMapStatus
import com.bridevo.mocar.map.MidMarker
import com.bridevo.mocar.map.MidRouteOption
import com.bridevo.mocar.map.OnMapClickListener
import com.bridevo.mocar.map.OnMapLoadedListener
import com.bridevo.mocar.map.OnMapStatusChangeListener
import com.bridevo.mocar.mocar.ui.map.markerFractory.MarkerFactoryAdapter
import com.bridevo.mocar.search.MidGeoSearcher
import com.bridevo.mocar.splash.SplashActivityGuardedCode
import com.bridevo.mocar.ui.mapcommon.AddMarkerTitleTransform
import com.bridevo.mocar.ui.mapcommon.HomePinAndRouteAttachment
import com.bridevo.mocar.ui.mapcommon.RootOrFreeMapPin

import io.reactivex.Observable
import io.reactivex.functions.Consumer

import kotlin.jvm.JvmField

// per activity state
class MapView(
        activity: XinteActionAndUiComponentProvider,
        private val mapLayer: FrameLayout,
        private val pinView: PinLoadingParent,
        sis: Bundle?,
        internal val onMapLoaded: Runnable?,
        private val viewport: MapViewportProvider,
        internal val onMarkerClick: OnMarkerClick?,
        internal val onStatusChange: OnMapStatusChange?,
        internal val onMapClick: OnMapClick?,
        markerFactoryAdapter: MarkerFactoryAdapter,
        internal val scaleLimit: Float? = null

) : SplashActivityGuardedCode {
    /**
     * Maps a NearbyItem to the factory that builds its marker icons; items without a factory are
     * skipped by every method that needs one.
     */
    private val markerFactoryAdapter: MarkerFactoryAdapter = markerFactoryAdapter
    /**
     * Zoom used for the first camera position, for animateToMyLocation by default, and for the
     * load it starts.
     */
    private val defaultMapZoom = 18f

    /**
     * Removal of markers dropped by the last syncMarkers, held until it is run directly, run by
     * its posted delay, or flushed by runDelayedRemoveMarkerWork.
     */
    var markerRemoveDelayed: java.lang.Runnable? = null

    internal val activity: XinteActionAndUiComponentProvider = activity
    /**
     * Zoom at the end of the previous camera move, compared with the new zoom to detect a
     * scaleLimit crossing.
     */
    internal var lastMapZoom: Float = defaultMapZoom


    /**
     * Holds the nested states (loading, loaded, added, selected) whose changes drive this class
     * once the map is loaded.
     */
    val mapModel: MapViewModel = MapViewModel()


    val midGeoSearcher: MidGeoSearcher

    internal val midMap: MidMap
    internal val pin: RootOrFreeMapPin


    @JvmField val mapView: View


    fun setPadding(top: Int, bottom: Int) {
        midMap.setPadding(top, bottom)
    }

    // debug purpose
    val mysteryDebugObject: Any


    /**
     * Enter and exit changes of the pin's visible state, taken from the pin once in the
     * constructor.
     */
    val pinLocationChanges: Observable<StateTreeChange<RootOrFreeMapPin.StateVisibleData>>

    /**
     * Centre of the map's present camera status; pinLoading and showPin place the free pin here.
     */
    fun center() = midMap.mapStatus().center


    /**
     * The map view is added at index 0 so it sits below the other children of mapLayer, such as
     * the pin overlay.
     */
    init {
        val initLocation = currentLocation
        val impl = ImplementationType.fromLocationAndGooglePlayServiceAvailability()

        midGeoSearcher = MidGeoSearcher.create(impl)

        midMap = MidMap.create(
                activity.lifecycleProvider.activity,
                impl,
                MidMapStatus(initLocation, defaultMapZoom)
        )
        pin = RootOrFreeMapPin(
                activity.imageLoaderProvider,
                pinView,
                midMap
        )
        mapView = midMap.view
        mapLayer.addView(mapView, 0)
        mysteryDebugObject = midMap


        // Each lifecycle stage is passed to the map's matching callback. These subscriptions are
        // made before onActivityCreate so the map receives every later stage.
        this.activity.lifecycleProvider.lifecycleStage.subscribe {
            if (it is LifecycleStage.Start) midMap.onActivityStart()
            else if (it is LifecycleStage.Resume) midMap.onActivityResume()
            else if (it is LifecycleStage.Pause) midMap.onActivityPause()
            else if (it is LifecycleStage.Stop) midMap.onActivityStop()
            else if (it is LifecycleStage.Destroy) midMap.onActivityDestroy()
        }

        // Low-memory and save-state events reach the map, and the saved bundle is handed on for
        // the map to write into.
        this.activity.lifecycleProvider.lifecycleEvents.subscribe {
            if (it is LifecycleEvent.LowMemory) midMap.onActivityLowMemory()
            else if (it is LifecycleEvent.SaveInstanceState) midMap.onActivitySaveInstanceState(it.outBundle)
        }
        midMap.onActivityCreate(sis)
        // Listeners and model subscriptions are attached only after the map has loaded, so no
        // callback runs against an unloaded map.
        midMap.doWhenMapLoaded(object : OnMapLoadedListener {
            override fun onMapLoaded() {
                updateMyLocationMarkerForRiding(false)
                // Each location update moves the my-location marker. The value 10000 is handed to
                // the provider as its update setting while the lifecycle is started.
                locationProvider.startAndObserveWhileLifecycleStarted(this@MapView.activity.lifecycleProvider, 10000) {
                    midMap.setMyLocation(it)
                }

                midMap.setOnMapClickListener(object : OnMapClickListener {
                    override fun onMapClick(location: Location) {
                        // A map tap leaves the selection only when the model allows unselecting;
                        // the external onMapClick callback fires either way.
                        if (mapModel.markerSelected.active() && mapModel.canUnselect) {
                            mapModel.markerSelected.exitToParent()
                        }
                        onMapClick?.onMapClick();
                    }
                })

                midMap.setOnMapStatusChangeListener(object : OnMapStatusChangeListener {
                    override fun onMapStatusChangeStart(fromUser: Boolean) {
                        onStatusChange?.onMapStatusChangeStart(fromUser)
                    }

                    override fun onMapStatusChangeFinish(status: MidMapStatus) {
                        // A free pin follows the camera to its new centre and keeps its loading
                        // flag. A rooted pin, or any pin while a marker is selected, stays put.
                        if (pin.stateFree.active() && !mapModel.markerSelected.active()) {

                            pin.stateFree.activate(RootOrFreeMapPin.FreeData(status.center, pin.stateFree.data().loading))

                        }
                        if (scaleLimit != null) {
                            // Fires only when the zoom crosses scaleLimit. With a limit of 15, a
                            // move from 16 to 14 fires and so does a move from 15 to 16, but a
                            // move from 15 to 15 does not.
                            if ((lastMapZoom >= scaleLimit && status.zoom < scaleLimit || lastMapZoom <= scaleLimit && status.zoom > scaleLimit)) {

                                // Reverse-geocodes the pin, or the provider's location when no pin
                                // is visible, and starts a load at the new zoom. A country code of
                                // "0" marks the result as GCJ02; any other code marks it WGS84. A
                                // failure only shows a toast.
                                MidGeoSearcher.create(ImplementationType.BAIDU).reverseGeoCode(pinLocation ?: locationProvider.location.get()!!)
                                        .subscribe({ (loc) ->
                                            val type = if (loc.baiduCountryCode == "0") CoordinateType.GCJ02 else CoordinateType.WGS84
                                            mapModel.markerLoading.activate(MapViewModel
                                                    .MarkerLoading(loc.copy(coordinateType = type), status.zoom))
                                        }, {
                                            toast("网络错误")
                                        })


                            }


                        }
                        // Updated after the crossing test, so the next move is compared against
                        // this one.
                        lastMapZoom = status.zoom
                        onStatusChange?.onMapStatusChangeFinish(status)
                    }
                })

                // The caller's callback runs before the model subscriptions in onMapLoaded are set
                // up.
                onMapLoaded?.run()
                this@MapView.onMapLoaded()

            }
        })


        pinLocationChanges = pin.stateVisible.changes

    }

    /**
     * Acts only while the pin is visible. Even a rooted pin is turned back into a free pin at the
     * map centre.
     */
    fun pinLoading(loading: Boolean) {
        if (pin.stateVisible.active())
            pin.stateFree.activate(RootOrFreeMapPin.FreeData(center(), loading))
    }

    val pinLocation: Location?
        get() = pin.stateVisible.dataOrNull?.location

    /**
     * Showing always places a free, non-loading pin at the current centre.
     */
    fun showPin(show: Boolean) {
        if (show)
            pin.stateFree.activate(RootOrFreeMapPin.FreeData(center(), false))
        else
            pin.stateHide.activate(emptyTreeData)
    }

    /**
     * The drawable must be a BitmapDrawable. It is drawn at the bottom z-index so other markers
     * cover it.
     */
    fun updateMyLocationMarkerForRiding(riding: Boolean) {
        midMap.setMyLocationMarker(
                (res.getDrawable(
                        if (riding) R.drawable.common_map_my_location_riding
                        else R.drawable.common_map_my_location) as BitmapDrawable).bitmap!!,
                MidMap.Z_INDEX_BOTTOM)
    }

    /**
     * Duration is in seconds and is rounded up to whole minutes: 61 s gives 2. Up to 1000 m, the
     * distance is shown as whole metres. Beyond that it is shown in kilometres as a float, so 1500
     * gives 1.5.
     */
    internal fun distanceAndDurationTitleString(duration: Int, distance: Int): String {
        return if (distance <= 1000) {
            res.getString(R.string.home_marker_title, Math.ceil(duration * 1.0 / 60).toInt(), distance)
        } else {
            res.getString(R.string.home_marker_title_far, Math.ceil(duration * 1.0 / 60).toInt(), distance / 1000.0f)
        }
    }

    /**
     * Enter draws or re-shows the route to the selected marker and fits the camera around it. Exit
     * removes the route and restores the icons and camera. When no pinPosition is passed, it falls
     * back to the pin and then to the current location.
     */
    fun createOrRemoveThenAnimateToShowRouteAndPin(isEnter: Boolean, data: HomePinAndRouteAttachment, markerOption: MarkerOption, pinPosition: Location = pinLocation ?: currentLocation) {
        val dest = markerOption.location
        // Pending removals are flushed first so a marker queued for removal is not re-iconed here.
        runDelayedRemoveMarkerWork()
        val dataOfMarker = markerOption.data as NearbyItem
        // With no factory for the item, nothing changes, not even the nearest marker.
        val factory = markerFactoryAdapter.factoryOf(dataOfMarker) ?: return
        // On enter, the nearest marker loses its special icon so it does not compete with the
        // selection. On exit, that icon comes back.
        updateNearestMarker(!isEnter)
        if (isEnter) {
            // The camera status before entering is saved so the exit branch can animate back to
            // it.
            mapModel.mapStatusCache = midMap.mapStatus()
            // A search was already started for this attachment, so its stored camera action is
            // replayed. That action stays null until the first result has arrived.
            if (data.routeDisposable != null) {
                data.showRouteAction?.run()
            } else {
                if (pin.stateVisible.active())
                    // The pin is fixed at the route's start so camera moves during the route do
                    // not drag it along.
                    pin.stateRooted.activate(RootOrFreeMapPin.RootedData(pinPosition))
                // A failed search becomes an empty route. Its path is shorter than 10 m, so it is
                // dropped below and only the camera fit runs.
                data.routeDisposable = midGeoSearcher.routeSearch(mapModel.walking, pinPosition, dest)
                        .onErrorReturn { MidRouteOption(0, 0, emptyList()) }
                        .subscribe { option ->
                            val path = if (routeLengthInMeters(option.path) < 10 ||
                                    (mapModel.walking && option.distance > 5000))
                                // The line is omitted for routes under 10 m, or for walking routes
                                // over 5000 m. The camera still frames the destination and the
                                // pin.
                                emptyList<Location>() else
                                option.path
                            val (topLeft, bottomRight) = geoRectByPoints(path.plus(listOf(dest, pinPosition)))


                            // Height of the marker with its title on top; the camera fit uses it
                            // as extra top padding.
                            val markerHeight = factory.scaledWithTitleTop
                            // The action is stored so a later enter can re-fit the camera without
                            // a new search.
                            data.showRouteAction = java.lang.Runnable {
                                animateMapToShowSelectedMarkers(topLeft, bottomRight, dest, markerHeight, pinPosition, pin.pinHeight)
                            }
                            data.showRouteAction!!.run()
                            if (path.isNotEmpty()) {
                                data.routeOverlay = midMap.addRoute(option)
                                data.route = option
                            }
                            // Only a drawn route gives the destination marker a title with the
                            // minutes and distance. A missing marker is added without a click
                            // handler.
                            if (path.isNotEmpty()) {
                                val duration = option.durationInSeconds
                                val markOption = factory.create(markerOption.data as NearbyItem, true, null, AddMarkerTitleTransform(
                                        distanceAndDurationTitleString(duration, option.distance),
                                        null, R.drawable.home_marker_title_bg));
                                val marker = midMap.marker(markOption.data)
                                if (marker == null) {
                                    midMap.addMarker(markOption, null)
                                } else {
                                    marker.setIcon(markOption)
                                }
                            }
                        }
                // The search ends with the screen, so a late answer for a screen that is gone does nothing.
                activity.lifecycleProvider.beforeDestroy(data.routeDisposable!!)

            }

        } else {
            // On exit, a visible pin becomes free again at the route's start and stops loading.
            if (pin.stateVisible.active())
                pin.stateFree.activate(RootOrFreeMapPin.FreeData(pinPosition, false))
            data.routeDisposable?.dispose()
            data.routeOverlay?.remove()

            // restore marker
            if (markerOption.data == mapModel.nearest?.data) {
                midMap.marker(markerOption.data)?.setIcon(mapModel.nearest!!)
            } else {
                midMap.marker(markerOption.data)?.setIcon(factory.create(markerOption.data as NearbyItem))
            }

            mapModel.mapStatusCache?.let {
                midMap.animateToMapStatus(it)
            }
            // animate back to center
        }
    }

    /**
     * Does nothing when there is no nearest option or no factory for its item. It only changes the
     * icon of a marker that is already on the map.
     */
    fun updateNearestMarker(show: Boolean) {
        val nearest = mapModel.nearest
        if (nearest == null) return
        val nearestFactory = markerFactoryAdapter.factoryOf(nearest.data as NearbyItem) ?: return
        val data = nearest.data
        if (show) {
            midMap.marker(data)?.setIcon(nearest)
        } else {
            midMap.marker(data)?.setIcon(nearestFactory.create(data as NearbyItem))
        }
    }

    /**
     * When an icon update has no factory, it returns before moving the marker. Without an icon
     * update, only the location changes.
     */
    @Synchronized
    fun updateMarker(marker: MidMarker?, data: NearbyItem, updateIcon: Boolean = true) {
        if (marker == null) return
        if (updateIcon) {

            val markerFactory = (markerFactoryAdapter.factoryOf(data) ?: return)
            var markerOption = markerFactory.create(data)
            // While the selection has a route, the rebuilt icon carries that route's time and
            // distance title.
            if (mapModel.markerSelected.active() && mapModel.markerSelected.data().route != null) {
                val option = mapModel.markerSelected.data().route!!
                val duration = option.durationInSeconds
                markerOption = markerFactory.create(data, true, null, AddMarkerTitleTransform(
                        distanceAndDurationTitleString(duration, option.distance),
                        null, R.drawable.home_marker_title_bg));
            }

            marker.setIcon(markerOption)
        }
        marker.updateMarkerLocation(data.location)
    }

    /**
     * Does nothing before the map has loaded. The camera moves only if the centre differs, but the
     * reverse-geocode and load always run. The load uses the default zoom even when defaultZoom is
     * false.
     */
    fun animateToMyLocation(center: Location, isAnimation: Boolean = true, defaultZoom: Boolean = true) {
        if (!midMap.mapLoaded()) return
        if (center != midMap.mapStatus().center) {
            if (isAnimation) {
                midMap.animateToMapStatus(MidMapStatus(center, if (defaultZoom) defaultMapZoom else midMap.mapStatus().zoom))
            } else {
                midMap.setMapStatus(MidMapStatus(center, if (defaultZoom) defaultMapZoom else midMap.mapStatus().zoom))
            }
        }

        MidGeoSearcher.create(ImplementationType.BAIDU).reverseGeoCode(center)
                .subscribe({ (loc) ->
                    val type = if (loc.baiduCountryCode == "0") CoordinateType.GCJ02 else CoordinateType.WGS84
                    mapModel.markerLoading.activate(MapViewModel
                            .MarkerLoading(loc.copy(coordinateType = type), defaultMapZoom))
                }, {
                    toast("网络错误")
                })
    }


    /**
     * Fits the camera so the given bounds land inside the viewport's free area, with margins of 24
     * dp. At density 3, 24 * 3 + 0.5 = 72.5 truncates to 72 px.
     */
    internal fun animateMapToShowSelectedMarkers(topLeft: Location, bottomRight: Location, marker: Location, markerHeight: Int, pin: Location, pinHeight: Int) {
        val viewport = viewport.currentViewport()
        val paddingH = (24 * displayDensity + 0.5f).toInt()
        val paddingY = (24 * displayDensity + 0.5f).toInt()
        var extraPaddingY = 0
        // a marker or pin in the top quarter of the bounds needs extra top padding
        val needTopHeight = topLeft.latitude * 0.75 + bottomRight.latitude * 0.25

        // The marker is checked first and wins. With top latitude 40.0 and bottom 39.6, the
        // threshold is 39.9, so a marker at 39.95 adds its own height to the top padding.
        if (marker.latitude > needTopHeight) {
            extraPaddingY = markerHeight
        } else if (pin.latitude > needTopHeight) {
            extraPaddingY = pinHeight
        }

        // The screen used excludes the viewport's bottom padding. The computed outer bounds are
        // handed to the map with zero padding, since all padding is already in the inner rect.
        val (start, end) = outerGeoRectByInnerGoeRect(Point(mapView.width, mapView.height - viewport.paddingBottom),
                Rect(paddingH, viewport.startY + paddingY + extraPaddingY, mapView.width - paddingH, viewport.endY - paddingY),
                topLeft, bottomRight)
        midMap.animateToBounds(start, end, 0, 0)


    }

    /**
     * Running clears the field, so a later flush cannot repeat the removal.
     */
    fun runDelayedRemoveMarkerWork() {
        markerRemoveDelayed?.run()
        markerRemoveDelayed = null
    }

    fun syncMarkers(
            removeImmediately: Boolean = mapModel.removeImmediately,
            markerOptions: List<MarkerOption>) {
        // A removal still pending from the last sync goes first: it would otherwise take away
        // markers this sync keeps.
        runDelayedRemoveMarkerWork()
        val markerDataToRemove = ArrayList<MidMarker>()

        // Markers are matched by their data object, so the comparisons below depend on the data's
        // equality.
        val dataAll = markerOptions.map { it.data }.toHashSet()

        // options tobe add a source data must not contains the existed object
        val oldDataAll = midMap.markers().map { it.data }.toHashSet();

        // Markers whose data is absent from the new options are collected for removal. Matching
        // markers are left as they are, without a new icon.
        midMap.markers().let { markers ->
            for (marker in markers) {
                if (!dataAll.contains(marker.data)) {
                    markerDataToRemove.add(marker)
                }
            }
        }
        // Only options with new data are added. A click handler is attached only when canSelected
        // is true; null counts as false.
        markerOptions.filter { !oldDataAll.contains(it.data) }.forEach {
            midMap.addMarker(it, if (it.canSelected == true) onMidMarkerClick else null);
        }

        markerRemoveDelayed = object : java.lang.Runnable {
            override fun run() {
                markerDataToRemove.forEach { it.remove() }
                // The field is cleared only if it still holds this runnable; a newer sync may have
                // replaced it meanwhile.
                if (markerRemoveDelayed === this) markerRemoveDelayed = null
            }
        }
        // Otherwise the removal is posted with a delay of 500, so the old markers stay until it
        // runs or the next sync flushes it.
        if (removeImmediately) {
            markerRemoveDelayed!!.run()
        } else {
            postOnUiThread(markerRemoveDelayed!!, 500)
        }
        // Newly added markers get their plain icons, so the nearest marker's icon and the top
        // marker's order are applied again afterwards.
        updateNearestMarker(true)

        mapModel.topMarkerOption?.let { this.setTop(it.data) }

    }

    fun <T> removeMarkers(t: Class<T>) {
        midMap.markersOfType(t).forEach {
            it.remove()
        }
    }

    /**
     * Clicking the selected marker again changes nothing. With nothing selected, a click selects
     * only after the markers have been added.
     */
    private val onMidMarkerClick = Consumer<MidMarker> { marker ->
        val pendingClickMarkerAction1: (MarkerOption) -> Unit = { markerOption: MarkerOption ->

            if (mapModel.markerSelected.active()) {
                if (markerOption.data != mapModel.markerSelected.data().markerOption.data) {
                    mapModel.markerSelected.activate(MapViewModel.MarkerSeleted(markerOption, mapModel.markerAdded.data()))
                }
            } else {
                if (mapModel.markerAdded.active())
                    mapModel.markerSelected.activate(MapViewModel.MarkerSeleted(markerOption, mapModel.markerAdded.data()))
            }
        }
        // An onMarkerClick callback receives the data and the action to run. The action runs
        // directly when there is no callback, or when its call yields null.
        onMarkerClick?.onMarkerClick(marker.option.data, pendingClickMarkerAction1)
                ?: pendingClickMarkerAction1.invoke(marker.option)
    }

    fun marker(data: Any): MidMarker? {
        return midMap.marker(data)
    }

    fun markers(): Iterable<MidMarker> {
        return midMap.markers()
    }

    /**
     * Re-showing uses the provider's last location and throws if there is none.
     */
    fun removeMyLocation(isRemove: Boolean) {
        if (isRemove) {
            midMap.removeMyLocationMarker()
        } else {
            updateMyLocationMarkerForRiding(false)
            midMap.setMyLocation(locationProvider.location.get()!!)
        }
    }

    fun setTop(data: Any) {
        val midMarker = midMap.marker(data)
        midMarker?.setToTop()
    }

    /**
     * Wires the model. The first load uses the provider's location, which must exist, and the
     * current zoom.
     */
    fun onMapLoaded() {
        // 发射默认的marker
        mapModel.markerLoading.activate(MapViewModel.MarkerLoading(locationProvider.location.get()!!, midMap.mapStatus().zoom))
        // 处理请求nearby，并且显示的逻辑
        mapModel.markerLoaded.changes.observeMain().subscribe { (isEnter, data) ->
            // An enter delivered after a later load replaced it is stale: adding under it would
            // re-enter the old load, whose own late enter re-enters this one, without end.
            if (isEnter && data != mapModel.markerLoaded.dataOrNull) return@subscribe
            // The order of the pin calls sets the final flag. On enter, showPin runs last and
            // leaves the pin not loading. On exit, pinLoading runs last and leaves it loading.
            if (isEnter) {
                if (mapModel.showPin) {
                    pinLoading(true)
                    showPin(true)
                }
                syncMarkers(markerOptions = data.markerOptions)
                // Marking the markers as added is what lets clicks and dispatched actions select
                // them.
                mapModel.markerAdded.activate(MapViewModel.MarkerAdded(data))
            } else {
                if (mapModel.showPin) {
                    showPin(true)
                    pinLoading(true)
                }

            }
        }
        // A selection change starts or undoes the route. The route starts from the model's
        // pathSource, then the pin, then the current location.
        mapModel.markerSelected.changes.subscribe { (isEnter, data) ->
            createOrRemoveThenAnimateToShowRouteAndPin(isEnter,
                    data as HomePinAndRouteAttachment,
                    data.markerOption,
                    mapModel.pathSource ?: pinLocation ?: currentLocation)
        }
        pinLocationChanges.subscribe { (isEnter, data) ->
            if (isEnter) {
                // During an active load, a pin move only starts a new load when it has gone
                // farther than pinLimit from the load's location. The result is dropped while a
                // marker is selected.
                if (mapModel.markerLoading.active()) {
                    if (data.location.distance(mapModel.markerLoading.data().location) > mapModel.pinLimit) {

                        MidGeoSearcher.create(ImplementationType.BAIDU).reverseGeoCode(data.location)
                                .subscribe({ (loc) ->
                                    val type = if (loc.baiduCountryCode == "0") CoordinateType.GCJ02 else CoordinateType.WGS84
                                    if (!mapModel.markerSelected.active())
                                        mapModel.markerLoading.activate(MapViewModel
                                                .MarkerLoading(loc.copy(coordinateType = type), midMap.mapStatus().zoom))
                                }, {
                                    toast("网络错误")
                                })

                    }
                } else {
                    // With no active load, every pin enter starts a reverse-geocode and a load.
                    MidGeoSearcher.create(ImplementationType.BAIDU).reverseGeoCode(data.location)
                            .subscribe({ (loc) ->
                                val type = if (loc.baiduCountryCode == "0") CoordinateType.GCJ02 else CoordinateType.WGS84

                                mapModel.markerLoading.activate(MapViewModel
                                        .MarkerLoading(loc.copy(coordinateType = type), midMap.mapStatus().zoom))
                            }, {
                                toast("网络错误")
                            })


                }

            }
        }

    }

    /**
     * An action whose class does not match its type is ignored by the safe casts.
     */
    @Synchronized
    fun dispatchAction(action: Action) {
        when (action.type) {
            ActionType.Loading -> {
                (action as? LoadingAction)?.let { (_, loc) ->
                    mapModel.markerLoading.activate(MapViewModel
                            .MarkerLoading(loc, midMap.mapStatus().zoom))
                }
            }
            // Once markers are added, new options are only synced and no loaded state is entered.
            // Otherwise the options, or the markers already on the map, are paired with the
            // current load.
            ActionType.Loaded -> {
                (action as? LoadedAction)?.let { (op) ->
                    if (mapModel.markerAdded.active() && op != null) {
                        syncMarkers(markerOptions = op)
                        return;
                    }
                    val markers = op ?: midMap.markers().map {
                        it.option
                    }
                    val data = MapViewModel.MarkerLoaded(markers, mapModel.markerLoading.data())

                    mapModel.markerLoaded.activate(data)

                }

            }
            // Acts only after markers are added, and throws when no marker exists for the given
            // data.
            ActionType.seleted -> {
                (action as? MarkerSeletedAction)?.let { (dest) ->
                    if (mapModel.markerAdded.active()) {
                        mapModel.markerSelected.activate(MapViewModel.MarkerSeleted(
                                midMap.marker(dest)!!.option,
                                mapModel.markerAdded.data()))
                    }
                }
            }

        }
    }
}
