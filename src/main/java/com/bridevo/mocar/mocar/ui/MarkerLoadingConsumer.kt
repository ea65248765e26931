/*
 * Loads map markers each time the map state tree enters the marker-loading state and hands them to
 * the map as a LoadedAction. Above a map scale of 10, it fetches the parking places for the city
 * at the given location and sorts them by distance. The nearest place with any free spaces becomes
 * the titled closest-car marker held in mapModel.nearest. At lower scales, it fetches open cities
 * instead. Both requests are tied to the fragment through beforeDestroy. A failed request still
 * dispatches a LoadedAction, with null markers, so the map always receives a load result.
 */
package com.bridevo.mocar.mocar.ui

import android.annotation.SuppressLint
import android.os.Bundle
import com.bridevo.mocar.R
import com.bridevo.mocar.api.api
import com.bridevo.mocar.lib.core.android.statetree.StateTreeChange
import com.bridevo.mocar.lib.core.android.view.toast
import com.bridevo.mocar.mocar.api.mocarApi
import com.bridevo.mocar.mocar.ui.map.LoadedAction
import com.bridevo.mocar.mocar.ui.map.MapViewModel
import com.bridevo.mocar.mocar.ui.map.markerFractory.OpenCityMarkerFactory
import com.bridevo.mocar.mocar.ui.map.markerFractory.ParkingPlaceMarkerFactory
import com.bridevo.mocar.ui.mapcommon.AddMarkerTitleTransform
import com.bridevo.mocar.ui.showGeneralApiErrorUi
import io.reactivex.functions.Consumer

class MarkerLoadingConsumer(
        private val parkingPlaceMarkerFactory: ParkingPlaceMarkerFactory,
        private val openCityMarkerFactory: OpenCityMarkerFactory,
        private val fragment: MocarIndexFragment,
        private val sis: Bundle?) : Consumer<StateTreeChange<MapViewModel.MarkerLoading>> {

    @SuppressLint("CheckResult")
    override fun accept(change: StateTreeChange<MapViewModel.MarkerLoading>) {

        val (isEnter, data) = change
        // Only entering the state starts a load; leaving it is ignored.
        if (!isEnter) return

        if (data.mapscale > 10f) {
            fragment.beforeDestroy(mocarApi.parkingLocationList(api.cityCode(data.location))
                    .subscribe({ it ->
                        if (it.data.list.isEmpty() && fragment.userVisibleHint) toast("当前城市暂无可用车辆")

                        val sortData = it.data.list.sortedBy { it.location.distance(data.location) }
                        // The nearest place is the closest one with parkingCount above zero. For
                        // example, places at 1 km with 0 spaces and at 2 km with 3 spaces give the
                        // 2 km place.
                        val nearest = sortData.firstOrNull { it.parkingCount > 0 }
                        nearest?.also {
                            fragment.map.mapModel.nearest?.also { marker ->
                                if (marker.data != nearest) fragment.map.updateNearestMarker(false)
                            }
                        }

                        fragment.map.dispatchAction(LoadedAction(markerOptions = sortData.map {
                            // Matching is by equality, so only the nearest place gets the titled
                            // marker, which is also stored in mapModel.nearest. Every other place
                            // gets a plain marker.
                            if (it == nearest) {
                                fragment.map.mapModel.nearest = parkingPlaceMarkerFactory.create(nearest, title = AddMarkerTitleTransform(fragment.getString(R.string.mocar_closest_car)))
                                return@map fragment.map.mapModel.nearest!!
                            }
                            parkingPlaceMarkerFactory.create(it, false)
                        },
                                markerProducer = parkingPlaceMarkerFactory))
                    }, {
                        fragment.map.dispatchAction(LoadedAction(markerOptions = null, markerProducer = parkingPlaceMarkerFactory))
                        // The general error UI is shown only for parking-place failures; an
                        // open-city failure dispatches the empty result silently.
                        showGeneralApiErrorUi(it)
                    }))
        } else {
            fragment.beforeDestroy(mocarApi.openCityList()
                    .subscribe({
                        // Each open city becomes one marker, while openCityMarkerFactory is passed
                        // along as the marker producer.
                        fragment.map.dispatchAction(LoadedAction(
                                markerOptions = it.data.list.map { OpenCityMarkerFactory(fragment).create(it, false) },
                                markerProducer = openCityMarkerFactory))
                    }, {
                        fragment.map.dispatchAction(LoadedAction(
                                markerOptions = null,
                                markerProducer = openCityMarkerFactory))
                    }))
        }
    }
}
