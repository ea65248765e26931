/*
 * ConfigApi exposes the cached OperationConfig as an observable property. Subscriptions and reads
 * are forwarded to a preference-backed store in the shared Api file, and values restored from disk
 * are marked stale_state_sp_cache. A refresh sends the location to the config endpoint, merges in
 * local fields, and stores the result. If the refresh fails, it re-stores the old config marked as
 * an error cache.
 */
package com.bridevo.mocar.api

import com.bridevo.mocar.data.OperationConfig
import com.bridevo.mocar.data.OperationConfigResponse
import com.bridevo.mocar.data.RedPacketConfig
import com.bridevo.mocar.lib.core.android.okhttp.paramsOf
import com.bridevo.mocar.lib.core.android.property.InitialNullableObservableProperty
import com.bridevo.mocar.lib.core.android.property.PreferenceInitialNullableProperty
import com.bridevo.mocar.lib.core.android.rxjava.observeMain
import com.bridevo.mocar.lib.core.android.rxjava.onErrorReturnOptonal
import com.bridevo.mocar.location.Location

import io.reactivex.Observable
import io.reactivex.Observer

class ConfigApi(private val api: Api) : InitialNullableObservableProperty<OperationConfig>() {
  companion object {
    /**
     * These are the values written to OperationConfig.stale. This class sets 1 on load from
     * preferences and 2 after a failed refresh. It never assigns 0 itself.
     */
    const val stale_state_fresh = 0
    const val stale_state_sp_cache = 1
    const val stale_state_error_cache = 2
  }

  private val store =
      PreferenceInitialNullableProperty(
          preferenceFn = api.preferenceFn,
          key = "config",
          adapter = OperationConfig,
          convertPersisted = { it.copy(stale = stale_state_sp_cache) })

  /**
   * This is the store itself, so it emits whenever store.update runs.
   */
  val configObservable: Observable<OperationConfig> = store

  override fun subscribeActual(observer: Observer<in OperationConfig>) {
    store.subscribeActualOnlyUsedWhenBridging(observer)
  }

  override fun get(): OperationConfig? = store.get()

  /**
   * The returned Completable comes from api.schedule, so errors go through Api.errorInterceptor.
   */
  fun updateWithFreshLocationOrMarkRefreshedIfNotEmpty(location: Location) =
      api
          .schedule(
              api.http
                  .ioRequest(
                      "/api/v2/api/config/v1.do",
                      paramsOf(
                          "version" to 0,
                          "latitude" to location.latitude,
                          "longitude" to location.longitude,
                          "citycode" to api.cityCode(location),
                          "userid" to (api.login.userIdOrNull() ?: ""),
                          "areastat" to location.isChina.not().apiBooleanAsInt),
                      OperationConfigResponse.Companion)
                  .observeMain()
                  .map { (info) ->
                    val redPacket =
                        store.get()?.redPacket ?: RedPacketConfig(120, 2 * 60 * 60, 50000)
                    // The red packet settings carry over from the previous config. Without one,
                    // the default is RedPacketConfig(120, 7200, 50000).
                    store.update(info.copy(localBaiduCityCode = location.baiduCityCode, redPacket = redPacket))
                    // Only the stored copy carries the merged local fields. toCompletable discards
                    // this emitted value anyway.
                    info
                  }
                  .onErrorReturnOptonal {
                    this.run {
                      val old = get()
                      old?.also {
                        store.update(it.copy(stale = stale_state_error_cache))
                      }
                    }
                  }
                  .toCompletable())

  @Deprecated("...")
  fun deprecated_UpdateModouOn(on: Boolean) {
    get()?.let {
      store.update(
          it.copy(modouOn = on)
          )
    }
  }

  fun debugForceUpdate(config: OperationConfig) {
    // The config is replaced wholesale, with no red-packet merge and no change to stale.
    store.update(config)
  }
}
