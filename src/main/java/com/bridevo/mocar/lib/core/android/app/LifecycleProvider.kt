/*
 * Extension form of displayWhileStarted, delegating to the given provider.
 */
package com.bridevo.mocar.lib.core.android.app

import io.reactivex.Observable

inline fun <T : Any> Observable<T>.displayWhileStarted(provider: AndroidLifecycleProvider) =
    provider.displayWhileStarted(this)
