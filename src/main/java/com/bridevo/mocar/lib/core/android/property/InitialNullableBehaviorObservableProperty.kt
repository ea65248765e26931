/*
 * Like the non-null behavior property, but it may start empty; then get returns null and
 * subscribers wait for the first update.
 */
package com.bridevo.mocar.lib.core.android.property

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

open class InitialNullableBehaviorObservableProperty<T : Any>(def: T? = null) : InitialNullableMutableObservableProperty<T>() {
    protected var imp: BehaviorSubject<T> = if (def == null) {
        BehaviorSubject.create()
    } else {
        BehaviorSubject.createDefault<T>(def)
    }

    override fun get(): T? = imp.value

    override fun subscribeActual(observer: Observer<in T>) {
        // Subscription happens on an io thread, and values reach the observer on the main thread.
        imp.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    override fun update(t: T) {
        val current = imp.value
        // While empty, current is null, so the first update always emits.
        if (current != t) {
            imp.onNext(t)
        }
    }

    override fun complete() {
        imp.onComplete()
    }
}
