/*
 * Adapts the Tencent location SDK to LocationProvider, sharing one SDK registration among many
 * Client handles. start creates a Client; the first one registers listener with a request built
 * from its option, and later starts, Client updates and Client stops call
 * updateTencentClientStateFromClients to re-apply the smallest requested interval. Registration
 * state (clients, option, client) changes only inside synchronized(lock), and the SDK updates are
 * removed 400 ms after the last Client stops. listener turns each successful fix into a Location
 * and, on the UI thread, pushes it to the persisted _locations, to the emitter captured by
 * currentlocation, and to _locationsOrExceptions, which also carries SDK errors.
 */
package com.bridevo.mocar.location.tencentimpl

import com.bridevo.mocar.lib.core.android.app.AndroidLifecycleProvider
import com.bridevo.mocar.lib.core.android.app.androidApp
import com.bridevo.mocar.lib.core.android.os.postOnUiThread
import com.bridevo.mocar.lib.core.android.os.runOnUiThread
import com.bridevo.mocar.lib.core.android.property.InitialNullableBehaviorObservableProperty
import com.bridevo.mocar.lib.core.android.property.PreferenceInitialNullableProperty
import com.bridevo.mocar.lib.core.android.rxjava.observeMain
import com.bridevo.mocar.location.CityCodeConverter
import com.bridevo.mocar.location.CoordinateType
import com.bridevo.mocar.location.Location
import com.bridevo.mocar.location.LocationClient
import com.bridevo.mocar.location.LocationClientOption
import com.bridevo.mocar.location.LocationFailedException
import com.bridevo.mocar.location.LocationProvider
import com.bridevo.mocar.location.debugUpdateToFakeLocation
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import io.reactivex.Notification
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import android.text.TextUtils
import timber.log.Timber

class TencentLocationProvider(override val preferenceFn: String): LocationProvider {

    /**
     * The value is kept in preferences under this key, and the lambda returns a copy marked stale
     * = true, passed through debugUpdateToFakeLocation.
     */
    internal val _locations = PreferenceInitialNullableProperty(preferenceFn, "TencentLocationProvider.location", Location, {
        it.copy(stale = true).debugUpdateToFakeLocation()
    })
    override val location = _locations

    override fun debugUpdateLocationObservable() {
        // Throws if no location has been stored yet, because get() is dereferenced with !!.
        _locations.update(_locations.get()!!.let { it.copy(latitude = it.latitude + 0.000000001f) })
    }

    /**
     * Each subscription overwrites current, so only the latest subscriber's emitter receives
     * fixes.
     */
    override val currentlocation: Observable<Location> = Observable.create<Location> {
        current = it
    }.observeMain()

    /**
     * Set only by subscribing to currentlocation, and nothing in this class resets it.
     */
    private var current: ObservableEmitter<Location>? = null

    /**
     * Holds the latest fix or failure as a Notification, so consumers can see errors that
     * _locations cannot represent.
     */
    internal val _locationsOrExceptions = InitialNullableBehaviorObservableProperty<Notification<Location>>()
    override val locationOrException = _locationsOrExceptions

    override fun debugClientSize(): Int {
        return clients.size
    }

    /**
     * client becomes a non-null marker only when requestLocationUpdates returns 0. A failed
     * registration therefore leaves client null, and the next start tries again with that caller's
     * option. Once registered, a new Client only joins the set and may lower the interval.
     */
    override fun start(option: LocationClientOption): Client {
        synchronized(lock) {
            val client = Client(option)
            if (this.client == null) {
                this.option = TencentLocationRequest.create().apply {
                    interval = option.minUpdateIntervalMillis.toLong()
                    setAllowDirection(true)
                    setAllowGPS(true)
                    setRequestLevel(3)
                }
                this.client = TencentLocationManager.getInstance(androidApp)
                        .also {
                            it.coordinateType = TencentLocationManager.COORDINATE_TYPE_GCJ02
                        }
                        .requestLocationUpdates(this.option, listener).let {
                            if (it == 0) {
                                // Set only when no measurement is pending, so the time runs from
                                // the first successful registration until listener receives a fix.
                                if (startInitTime < 0) {
                                    startInitTime = System.currentTimeMillis()
                                }
                                // Any() just marks the SDK as registered; the SDK's return value
                                // is not kept.
                                Any()
                            } else null
                        }
                clients.add(client)
            } else {
                clients.add(client)
                updateTencentClientStateFromClients()
            }
            return client
        }
    }


    /**
     * A value of -1 means no start-to-first-fix measurement is pending; listener resets it after
     * the first successful fix.
     */
    private var startInitTime = -1L

    /**
     * For example, clients asking for 1000 ms and 5000 ms give a minimum of 1000. If
     * option.interval is 5000, it becomes 1000 and the listener is re-registered. If the minimum
     * already equals the interval, the SDK is left untouched.
     */
    private fun updateTencentClientStateFromClients() {
        if (clients.isEmpty()) {
            // stop the Tencent client after a short delay, unless a client was added meanwhile
            postOnUiThread(Runnable {
                           synchronized(lock) {
                               // Rechecked under the lock because a Client may have started during
                               // the delay, or the SDK may already be unregistered.
                               if (clients.isEmpty() && client != null) {
                                   TencentLocationManager.getInstance(androidApp).removeUpdates(listener)
                                   client = null
                                   option = null
                               }
                           } }, 400)
        } else {
            // The list is non-empty in this branch, so min() never returns null; the 0L fallback
            // only satisfies the nullable type.
            val min = clients.map { it.opt.minUpdateIntervalMillis.toLong() }.min() ?: 0L
            if (min != (option?.interval ?: 0L)) {
                option?.interval = min
                // Re-registers only if currently registered; a non-zero SDK result sets client to
                // null, which later start calls treat as not started.
                client = client?.let {
                    val tencentLocationManager = TencentLocationManager.getInstance(androidApp).also {
                        it.coordinateType = TencentLocationManager.COORDINATE_TYPE_GCJ02
                    }
                    tencentLocationManager.requestLocationUpdates(option, listener).let {
                        if (it == 0) {
                            if (startInitTime < 0) {
                                startInitTime = System.currentTimeMillis()
                            }
                            Any()
                        } else null
                    }
                }
            }
        }
    }



    /**
     * Applies the given interval directly, without taking the minimum over other clients. It does
     * nothing when nothing is registered, because option and client are both null.
     */
    override fun update(zallerexClientOption: LocationClientOption) {
        synchronized(lock) {
            option?.interval = zallerexClientOption.minUpdateIntervalMillis.toLong()
            client = client?.let {
                TencentLocationManager.getInstance(androidApp).also {
                    it.coordinateType = TencentLocationManager.COORDINATE_TYPE_GCJ02
                }.requestLocationUpdates(option, listener).let {
                    if (it == 0) {
                        if (startInitTime < 0) {
                            startInitTime = System.currentTimeMillis()
                        }
                        Any()
                    } else null
                }
            }
        }
    }

    /**
     * Re-requests updates with the current request while registered; the SDK result is ignored, so
     * client keeps its value.
     */
    override fun requestNew() {
        synchronized(lock) {
            client?.let {
                TencentLocationManager.getInstance(androidApp).requestLocationUpdates(option, listener)
            }
        }
    }

    /**
     * A caller's handle; its opt takes part in the minimum interval only while it is in clients,
     * so update after stop is ignored.
     */
    inner class Client(var opt: LocationClientOption) : LocationClient {
        override fun update(option: LocationClientOption) {
            synchronized(lock) {
                if (clients.contains(this)) {
                    this.opt = option
                    updateTencentClientStateFromClients()
                }
            }
        }

        override fun stop() {
            synchronized(lock) {
                clients.remove(this)
                updateTencentClientStateFromClients()
            }
        }
    }

    private val lock = Any()

    private var option: TencentLocationRequest? = null

    private var client: Any? = null

    /**
     * Client does not override equals, so membership is by identity, and stopping the same Client
     * twice only re-runs the state check.
     */
    private val clients = HashSet<Client>()

    private val listener = object : TencentLocationListener {
        // A null tencentLocation is dropped without any notification; a non-zero error yields only
        // an error Notification, and no Location is built.
        override fun onLocationChanged(tencentLocation: TencentLocation?, error: Int, desc: String?) {
            if (tencentLocation != null) {
                if (error != 0) {
                    _locationsOrExceptions.update(Notification.createOnError(LocationFailedException("Tencent Location error $error $desc")))
                } else {
                    if (startInitTime > 0) {
                        val time = System.currentTimeMillis() - startInitTime
                        startInitTime = -1
                    }
                    val coordinateType        = CoordinateType.GCJ02
                    val rawCityCode           = tencentLocation.cityCode.fixString()
                    if (rawCityCode == null) {
                        Timber.w("Citycode is null")
                    }
                    // A null or blank city code becomes "", and any other value is converted by
                    // CityCodeConverter.transQQ2AmapCityCode.
                    val citycode              = if (TextUtils.isEmpty(rawCityCode)) "" else CityCodeConverter.transQQ2AmapCityCode(rawCityCode)

                    val latitude              = tencentLocation.latitude
                    val longitude             = tencentLocation.longitude
                    // Taken from the fix itself rather than the requested type; local is "0" for
                    // GCJ-02 and "1" otherwise.
                    val coordinateTypeByClientSetup = if (tencentLocation.coordinateType == TencentLocation.COORDINATE_TYPE_GCJ02) CoordinateType.GCJ02 else CoordinateType.WGS84
                    val accuracy              = tencentLocation.accuracy.toDouble()
                    val speed                 = tencentLocation.speed.toDouble()
                    val direction             = tencentLocation.direction
                    val local                 = if (tencentLocation.coordinateType == TencentLocation.COORDINATE_TYPE_GCJ02) "0" else "1"
                    val nationCode            = tencentLocation.nation
                    val cityName              = tencentLocation.city.fixString()
                    // This is the device time of receipt in milliseconds, not the SDK's fix time.
                    val time                  = System.currentTimeMillis().toDouble()

                    // The same SDK cityCode, trimmed but not converted the way citycode is.
                    val districtCode          = tencentLocation.cityCode.fixString()


                    val req = Location(latitude, longitude, coordinateTypeByClientSetup, speed, direction, accuracy, local, nationCode, cityName, "", false, time, citycode, "TENCENT", districtCode).debugUpdateToFakeLocation()

                    // The persisted property, the currentlocation subscriber and the notification
                    // stream are updated in this order on the UI thread.
                    runOnUiThread {
                        _locations.update(req)
                        current?.onNext(req)
                        _locationsOrExceptions.update(Notification.createOnNext(req))
                    }
                }
            }
        }

        // Status changes are only logged and do not affect any stream.
        override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
            Timber.w("tencent name=$name,status=$status,desc=$desc")
        }
    }

    /**
     * These overrides only forward to the LocationProvider defaults.
     */
    @Suppress("DEPRECATION")
    @Deprecated("It is discoraged to use this api, it default to WGS84 if no current location got")
    override fun currentCoordinateType() = super.currentCoordinateType()

    override val isInChina: Boolean get() = super.isInChina

    override fun startAndObserveWhileLifecycleStarted(activity: AndroidLifecycleProvider, updateDuration: Int, observer: (Location) -> Unit): Unit
            = super.startAndObserveWhileLifecycleStarted(activity, updateDuration, observer)

    override fun updateDuration(updateDuration: Int) = super.updateDuration(updateDuration)

}
