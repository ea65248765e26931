/*
 * Gives Java callers a concrete open class whose getters just delegate to the
 * SplashActivityGuardedCode defaults.
 */
package com.bridevo.mocar.splash

import com.bridevo.mocar.data.OperationConfig
import com.bridevo.mocar.location.Location
import io.reactivex.Maybe

@Suppress("unused")
internal open class SplashActivityGuardedCodeForJava : SplashActivityGuardedCode {

	public override val config: OperationConfig get() = super.config
	public override val currentLocation: Location get() = super.currentLocation
	public override val refreshedConfigOnce: Maybe<OperationConfig> get() = super.refreshedConfigOnce
}
