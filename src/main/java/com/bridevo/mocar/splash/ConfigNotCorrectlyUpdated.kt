/*
 * An IOException whose message, built at construction, reports whether the current config's stale
 * field equals the fresh state, followed by three SplashActivityGuardedCode debug values.
 */
package com.bridevo.mocar.splash

import com.bridevo.mocar.api.ConfigApi
import com.bridevo.mocar.api.api
import java.io.IOException

class ConfigNotCorrectlyUpdated : IOException(
    "Config update status: ${api.config.get()?.stale == ConfigApi.stale_state_fresh}, ${SplashActivityGuardedCode
        .debugGetRefreshCalled}, ${SplashActivityGuardedCode
        .debugRefreshCalledUpdateApi}, ${SplashActivityGuardedCode
        .debugRefreshFinishedUpdateApi}"
)
