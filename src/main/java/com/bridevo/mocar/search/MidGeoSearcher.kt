/*
 * Wraps a callback-based map search SDK in RxJava `Single`s for place suggestions, place search
 * within a city, reverse geocoding, and walking or driving routes. Each method works the same way
 * at subscribe time: it creates a fresh one-shot search object, registers a listener, and only
 * then sends the request. When the listener fires, it posts its work through `runOnUiThread`,
 * destroys the search object, and either maps the SDK result into a `Mid*` type or emits a
 * `MidMapException`. `geoAssist` supplies the city or country hint for both place searches, and
 * the three non-route searches time out after 5 seconds on the main-thread scheduler.
 */
package com.bridevo.mocar.search

import com.bridevo.mocar.lib.core.android.os.runOnUiThread
import com.bridevo.mocar.location.CityCodeConverter
import com.bridevo.mocar.location.CoordinateType
import com.bridevo.mocar.location.Location
import com.bridevo.mocar.map.ImplementationType
import com.bridevo.mocar.map.MidMap
import com.bridevo.mocar.map.MidRouteOption
import com.bridevo.mocar.util.CoordType
import com.bridevo.mocar.util.LatLng
import com.zallerex.infrastructure.map.MidMapException
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * Instances exist only through `create`, so `MidMap.init` has always run for the chosen
 * `ImplementationType` before any search is made.
 */
class MidGeoSearcher private constructor(val type: ImplementationType) {

    companion object {
        @JvmStatic
        fun create(type: ImplementationType): MidGeoSearcher {

            // Runs on every `create` call, not once per process, so each new instance
            // re-initialises the map layer for its type.
            MidMap.init(type)

            return MidGeoSearcher(type)
        }
    }

    /**
     * Mutable per-instance value that starts at 2f.
     */
    private var poiSearchHalfDistance = 2f

    fun poiSearchSuggestions(
            key: String,
            assist: Location)
            : Single<List<MidPoiSuggestionResult>> {
        // `Single.create` runs this block once per subscription, so each subscriber gets its own
        // search object and its own request.
        return Single.create<List<MidPoiSuggestionResult>> {
            val poiSearch = SuggestionSearch.newInstance()
            poiSearch.setOnGetSuggestionResultListener(object : OnGetSuggestionResultListener {
                override fun onGetSuggestionResult(result: SuggestionResult?) {
                    // The listener's work is posted through `runOnUiThread` before it destroys the
                    // SDK object or touches the emitter.
                    runOnUiThread {
                        // Destroying first means the one-shot search object is released on every
                        // outcome: null, SDK error, or success.
                        poiSearch.destroy()
                        when {
                            // `tryOnError` returns false instead of forwarding to the RxJava
                            // plugin handler when the emitter is already disposed, for example
                            // after the 5 second timeout has fired.
                            result == null ->
                                it.tryOnError(MidMapException("Baidu poi search returned null"))
                            // Any error code other than `NO_ERROR` fails the `Single`, and the
                            // code is embedded in the exception message.
                            result.error !== ERRORNO.NO_ERROR ->
                                it.tryOnError(MidMapException("Baidu poi search returned error ${result.error}"))
                            else -> {
                                // Each suggestion keeps only its key and address. An empty
                                // suggestion list succeeds with an empty list rather than failing.
                                result.allSuggestions
                                        .map { MidPoiSuggestionResult(it.key, it.address) }
                                        .let { list ->
                                            it.onSuccess(list)
                                        }
                            }
                        }
                    }
                }
            })
            // The request is sent only after the listener is attached, so the callback cannot
            // arrive before there is a listener to receive it.
            poiSearch.requestSuggestion(SuggestionSearchOption()
                    .city(geoAssist(assist))
                    .keyword(key))
        }.timeout(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
    }

    /**
     * Chooses the region hint for the place searches. A location in China with a city name yields
     * that city name. Any other location yields its country name, or an empty string when that is
     * null too.
     */
    fun geoAssist(location: Location): String {
        return if (location.isChina && location.cityName != null) {
            location.cityName!!
        } else {
            // This branch also covers a location in China whose `cityName` is null.
            location.countryName ?: ""
        }
    }

    /**
     * Has the same lifecycle as `poiSearchSuggestions`, but each hit carries coordinates, a name
     * and an address.
     */
    fun poiSearchInCity(
            key: String,
            assist: Location)
            : Single<List<MidPoiResult>> {
        return Single.create<List<MidPoiResult>> {
            val poiSearch = PoiSearch.newInstance()
            poiSearch.setOnGetPoiSearchResultListener(object : OnGetPoiSearchResultListener {
                override fun onGetPoiResult(result: PoiResult?) {
                    runOnUiThread {
                        poiSearch.destroy()
                        when {
                            result == null ->
                                it.tryOnError(MidMapException("Baidu poi search returned null"))
                            result.error !== ERRORNO.NO_ERROR ->
                                it.tryOnError(MidMapException("Baidu poi search returned error ${result.error}"))
                            else -> {
                                result.allPoi
                                        .map {
                                            // The coordinates are copied unchanged and only
                                            // labelled with the caller's `coordinateType`, so
                                            // results are tagged with the same frame as the
                                            // `assist` location.
                                            val location = it.location.let { baiduLl ->
                                                // convert result location
                                                Location(baiduLl.latitude, baiduLl.longitude, assist.coordinateType)
                                            }
                                            MidPoiResult(location, it.name, it.address)
                                        }.let { list ->
                                            it.onSuccess(list)
                                        }
                            }
                        }
                    }
                }
            })
            // The city hint again comes from `geoAssist`, so a location outside China searches by
            // country name.
            poiSearch.searchInCity(PoiCitySearchOption()
                    .city(geoAssist(assist))
                    .keyword(key))

        }.timeout(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
    }

    /**
     * Turns a point into an address. The SDK reports the coordinate frame of the returned point,
     * and that frame decides how the point is labelled.
     */
    fun reverseGeoCode(location: Location): Single<MidReverseGeoCodeResult> {
        return Single.create<MidReverseGeoCodeResult> {
            val geoCoder = GeoCoder.newInstance()
            geoCoder.setOnGetGeoCodeResultListener(object : OnGetGeocodeResultListener {
                override fun onGetReverseGeoCodeResult(result: ReGeoCodeResult?) {
                    runOnUiThread {
                        geoCoder.destroy()
                        when {
                            result == null ->
                                it.tryOnError(MidMapException("Baidu reverse geo code error: null result"))
                            result.error !== ERRORNO.NO_ERROR ->
                                it.tryOnError(MidMapException("Baidu reverse geo code returned error ${result.error}"))
                            else -> {
                                // Only `CoordType.GCJ02` is kept as `GCJ02`; every other reported
                                // type is labelled `WGS84`.
                                val l =
                                        if (result.coordType == CoordType.GCJ02) {
                                            Location(result.location.latitude, result.location.longitude,
                                                    CoordinateType.GCJ02)
                                        } else {
                                            Location(result.location.latitude, result.location.longitude,
                                                    CoordinateType.WGS84)
                                        }
                                // The textual address is carried separately as the second
                                // field of MidReverseGeoCodeResult.
                                val resultLocation = l.copy(
                                        countryName = result.addressDetail?.countryName,
                                        zallerexCityCode = CityCodeConverter.transQQ2AmapCityCode(result.citycode.toString()),
                                        adcode = result.adCode.toString())

                                // `apply` hands the newly built result to `onSuccess` inside the
                                // same expression. The `poiInfo` list is passed through as the SDK
                                // returned it.
                                MidReverseGeoCodeResult(resultLocation, result.address, result.poiInfo).apply {
                                    it.onSuccess(this)
                                }

                            }
                        }
                    }
                }
            })
            // Only latitude and longitude are sent. The input location's coordinate type is not
            // passed into the request option.
            val op = ReGeocodeOption()
            op.setLatLng(LatLng(location.latitude, location.longitude))

            geoCoder.reverseGeoCode(op)
        }.timeout(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
    }

    /**
     * Plans a single route, and `isWalking` decides which SDK request is made. Only the matching
     * callback is expected to fire, and each callback destroys the shared search object.
     */
    fun routeSearch(isWalking: Boolean, from: Location, to: Location): Single<MidRouteOption> {
        return Single.create<MidRouteOption> {
            val search = RoutePlanSearch.newInstance()
            search.setOnGetRoutePlanResultListener(object : OnGetRoutePlanResultListener {
                override fun onGetDrivingRouteResult(drivingRouteResult: DrivingRouteResult?) {
                    runOnUiThread {
                        search.destroy()

                        // A null result, an error code, and a null or empty path list each fail
                        // the `Single` with their own message.
                        if (drivingRouteResult == null) {
                            it.onError(MidMapException("Baidu walking search error: null result"))
                        } else {
                            if (drivingRouteResult.error != ERRORNO.NO_ERROR) {
                                it.onError(MidMapException("Baidu walking search error: ${drivingRouteResult.error}"))
                            } else {
                                // `isNullOrEmpty` treats a missing path list the same as an empty
                                // one.
                                val routeLines = drivingRouteResult.paths
                                if (routeLines.isNullOrEmpty()) {
                                    it.onError(MidMapException("Baidu walking search error: no route"))
                                } else {
                                    // As in the place search, route points are copied unchanged
                                    // and labelled with the frame of the `from` location.
                                    val points = routeLines
                                            .map { latLng ->
                                                Location(
                                                        latitude = latLng.latitude,
                                                        longitude = latLng.longitude,
                                                        coordinateType = from.coordinateType)
                                            }
                                    // Duration and distance are taken directly from the driving
                                    // result.
                                    val mro = MidRouteOption(drivingRouteResult.duration,
                                            drivingRouteResult.distance, points)
                                    it.onSuccess(mro)
                                }

                            }
                        }

                    }
                }

                // Mirrors the driving callback but builds its result from the walking fields.
                override fun onGetWalkingRouteResult(walkingRouteResult: WalkingRouteResult?) {

                    runOnUiThread {
                        search.destroy()

                        if (walkingRouteResult == null) {
                            it.onError(MidMapException("Baidu walking search error: null result"))
                        } else {
                            if (walkingRouteResult.error != ERRORNO.NO_ERROR) {
                                it.onError(MidMapException("Baidu walking search error: ${walkingRouteResult.error}"))
                            } else {
                                val routeLines = walkingRouteResult.paths
                                if (routeLines.isNullOrEmpty()) {
                                    it.onError(MidMapException("Baidu walking search error: no route"))
                                } else {
                                    val points = routeLines
                                            .map { latLng ->
                                                Location(
                                                        latitude = latLng.latitude,
                                                        longitude = latLng.longitude,
                                                        coordinateType = from.coordinateType)
                                            }
                                    // The walking distance is clamped to be non-negative: a
                                    // reported -1 becomes 0, while 250 stays 250.
                                    val mro = MidRouteOption(walkingRouteResult.duration,
                                            max(0, walkingRouteResult.distance), points)
                                    it.onSuccess(mro)
                                }
                            }
                        }
                    }
                }
            })
            // Both branches convert `from` and `to` to `LatLng` using only their latitude and
            // longitude.
            if (isWalking) {
                search.walkingSearch(LatLng(from.latitude, from.longitude), LatLng(to.latitude, to.longitude))
            } else {
                search.drivingSearch(LatLng(from.latitude, from.longitude), LatLng(to.latitude, to.longitude))
            }
        }
    }
}
