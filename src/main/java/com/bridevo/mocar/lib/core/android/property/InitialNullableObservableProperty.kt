/*
 * An Observable that also reports its current value, which is null until one is set.
 */
package com.bridevo.mocar.lib.core.android.property

import io.reactivex.Observable
import io.reactivex.Observer

abstract class InitialNullableObservableProperty<T : Any?> : Observable<T>() {
    abstract fun get(): T?
    fun isInitialNull(): Boolean = get() == null

    /**
     * Public route to subscribeActual that skips subscribe's hooks.
     */
    fun subscribeActualOnlyUsedWhenBridging(observer: Observer<in T>) {
        subscribeActual(observer)
    }
}
