/*
 * An Observable that also returns its current value synchronously through get; subclasses decide
 * how observers attach.
 */
package com.bridevo.mocar.lib.core.android.property

import io.reactivex.Observable
import io.reactivex.Observer

abstract class ObservableProperty<T> : Observable<T>() {
    abstract fun get(): T

    fun subscribeActualOnlyUsedWhenBridging(observer: Observer<in T>) {
        subscribeActual(observer)
    }
}
