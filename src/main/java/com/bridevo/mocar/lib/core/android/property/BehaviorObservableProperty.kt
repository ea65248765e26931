/*
 * Holds a value that always exists, backed by a BehaviorSubject that replays the latest value to
 * each new subscriber.
 */
package com.bridevo.mocar.lib.core.android.property

import io.reactivex.Observer
import io.reactivex.subjects.BehaviorSubject

open class BehaviorObservableProperty<T : Any>(def: T) : MutableObservableProperty<T>() {
    protected var imp: BehaviorSubject<T> = BehaviorSubject.createDefault(def)
    override fun get(): T = imp.value!!
    override fun subscribeActual(observer: Observer<in T>) {
        imp.subscribe(observer)
    }

    override fun update(t: T) {
        // Equal values are dropped, so subscribers see only changes.
        if (t != imp.value) {
            imp.onNext(t)
        }
    }

    override fun complete() {
        imp.onComplete()
    }
}
