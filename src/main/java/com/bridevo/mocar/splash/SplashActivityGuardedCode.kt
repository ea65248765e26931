/*
 * Produces the operation config and location needed at splash by waiting on their streams with
 * timeouts. refreshedConfigOnce returns the current config at once if it is fresh. Otherwise it
 * waits up to seven seconds for a fresh config and falls back to the stale one, logging
 * ConfigNotCorrectlyUpdated when it has to. The companion's refresh starts location updates and
 * waits up to six seconds for a non-stale location, falling back to the cached one. That location
 * is then passed to the config update.
 */
package com.bridevo.mocar.splash

import com.bridevo.mocar.api.ConfigApi
import com.bridevo.mocar.api.api
import com.bridevo.mocar.data.OperationConfig
import com.bridevo.mocar.lib.core.android.app.androidApp
import com.bridevo.mocar.lib.core.android.rxjava.mainScheduler
import com.bridevo.mocar.location.Location
import com.bridevo.mocar.location.LocationClientOption
import com.bridevo.mocar.location.locationProvider
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import java.util.concurrent.TimeUnit

internal interface SplashActivityGuardedCode {

	/**
	 * Throws NullPointerException if api.config holds no value yet.
	 */
	val config get() = api.config.get()!!
	val currentLocation get() = locationProvider.location.get()!!

	val refreshedConfigOnce
		get(): Maybe<OperationConfig> {

			val currentConfig = api.config.get()
			val currentFreshConfig = currentConfig?.takeIf { it.stale == ConfigApi.stale_state_fresh }
			if (currentFreshConfig !== null) return Maybe.just(currentFreshConfig)

			// take ends the stream after seven seconds on the main scheduler, so firstElement
			// completes empty if no fresh config arrived.
			val streamToFirstFreshConfig = api.config.filter { it.stale == ConfigApi.stale_state_fresh }
				.take(7, TimeUnit.SECONDS, mainScheduler())

			// Falls back to the current (stale) config once the timeout passes without a fresh one
			val fallbackToConfigOnceExceedsTimeoutOrNotFresh = currentConfig?.let {

				// Without a current config there is nothing to fall back on, so a timeout yields
				// an empty Maybe.
				streamToFirstFreshConfig.firstElement()
					.defaultIfEmpty(it)

			} ?: streamToFirstFreshConfig.firstElement()

			// doOnComplete fires only in the empty case, while doOnSuccess logs when the stale
			// fallback was emitted.
			return fallbackToConfigOnceExceedsTimeoutOrNotFresh
				.doOnComplete { androidApp.printError(ConfigNotCorrectlyUpdated()) }
				.doOnSuccess { if (it.stale != ConfigApi.stale_state_fresh) androidApp.printError(ConfigNotCorrectlyUpdated()) }
		}

	companion object {
		/**
		 * Process-wide and never reset here, so later non-forced checks skip refreshing.
		 */
		private var refreshCalled = false

		private var isEventReported = false

		// Beware this is for debug purpose only! Do not use for in other scenes
		val debugGetRefreshCalled get(): Boolean = refreshCalled

		var debugRefreshCalledUpdateApi = false

		var debugRefreshFinishedUpdateApi = false

// region Functions of Refresh

		// Refreshes only on the first call, unless forced
		fun checkRefreshedOrRefresh(force: Boolean = false) {
			if (!force && refreshCalled) return
			// Errors are swallowed, and the subscription is not kept.
			refreshOrMarkFreshIfNonEmpty()
				.onErrorComplete()
				.subscribe()
		}

		fun refreshOrMarkFreshIfNonEmpty(): Completable {

			// Set before anyone subscribes, so it is true even if the returned Completable never
			// runs.
			refreshCalled = true

			// Stop explicitly
			val disposeRequestLocation =
				locationProvider.start(LocationClientOption(1000))

			// doFinally stops location requests whenever the stream completes, errors or is
			// disposed.
			val streamToFirstFreshLocation = locationProvider.location
				.doFinally { disposeRequestLocation.stop() }
				.filter { !it.stale }
				.take(6, TimeUnit.SECONDS, mainScheduler())

			// With no cached location, firstOrError fails if six seconds pass without a fresh fix;
			// otherwise the cached value is the default.
			val fallbackToCached: (Observable<Location>) -> Single<Location> = fallbackToCached@{ first ->
				val cachedLocation = locationProvider.location.get()
					?: return@fallbackToCached first.firstOrError()
				first.first(cachedLocation) // return a single of cached or non-stale location
			}

			return streamToFirstFreshLocation
				.run(fallbackToCached)
				.doOnSuccess {
					if (!isEventReported) isEventReported =
						true
				}
				.flatMapCompletable {

					debugRefreshCalledUpdateApi = true
					api.config.updateWithFreshLocationOrMarkRefreshedIfNotEmpty(it).doOnComplete { debugRefreshFinishedUpdateApi = true }
				}
		}
// endregion
	}
}
