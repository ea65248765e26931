/*
 * Defines the location service contract plus default helpers that start a client, observe fixes
 * for a lifecycle, change the update interval and read region or coordinate type from the last
 * known location. The default methods and the companion act on the shared top-level
 * locationProvider, not on the receiver. A debug path stores a fake location and then asks that
 * provider to refresh its observable.
 */
package com.bridevo.mocar.location

import com.bridevo.mocar.lib.core.android.app.AndroidLifecycleProvider
import com.bridevo.mocar.lib.core.android.property.InitialNullableObservableProperty
import com.bridevo.mocar.lib.core.android.property.PreferenceProperty
import com.gojuno.koptional.Optional
import com.gojuno.koptional.toOptional
import io.reactivex.Notification
import io.reactivex.Observable

interface LocationProvider {
    val location: InitialNullableObservableProperty<Location>
    val locationOrException: InitialNullableObservableProperty<Notification<Location>>
    fun update(zallerexClientOption: LocationClientOption)
    fun requestNew()
    fun start(option: LocationClientOption): LocationClient
    val preferenceFn: String
    fun debugUpdateLocationObservable()
    fun debugClientSize(): Int
    val currentlocation: Observable<Location>

    fun startAndObserveWhileLifecycleStarted(
        activity: AndroidLifecycleProvider,
        updateDuration: Int,
        observer: (Location) -> Unit
    ) {
        // The client started here is stopped when the subscription ends
        activity.subscribeWhileStarted {
            // A fresh client with the given update interval is started each time this block runs.
            val client = locationProvider.start(LocationClientOption(updateDuration))
            locationProvider.location.doFinally { client.stop() }.subscribe {
                observer(it)
            }
        }
    }

    fun updateDuration(updateDuration: Int) {
        locationProvider.update(LocationClientOption(updateDuration))
    }

    /**
     * With no location yet this reports true, so callers assume China until a fix arrives.
     */
    val isInChina: Boolean get() = location.get()?.isChina ?: true

    @Deprecated("It is discoraged to use this api, it default to WGS84 if no current location got")
    fun currentCoordinateType() = location.get()?.coordinateType ?: CoordinateType.WGS84

    companion object {
        val debugFakeLocation: PreferenceProperty<Optional<Location>>? = null

        /**
         * A null argument stores an empty Optional, and ?. skips the write entirely while
         * debugFakeLocation is null.
         */
        fun fakeMeALocation(location: Location?) {
            debugFakeLocation?.update(
                location?.copy(
                    provider = "DEBUG"
                ).toOptional()
            )

            locationProvider.debugUpdateLocationObservable()
        }
    }
}
