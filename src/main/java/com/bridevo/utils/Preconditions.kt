/*
 * Checks that a subscription happens on the main thread, reporting a failure through the observer
 * and returning false so the caller aborts.
 */
package com.bridevo.utils

import android.os.Looper
import io.reactivex.Observer
import io.reactivex.disposables.Disposables

class Preconditions {
    companion object {
        fun checkMainThread(observer: Observer<in Any>): Boolean {
            if (Looper.myLooper() != Looper.getMainLooper()) {

                // The observer receives a disposable before onError, as the Observer contract
                // requires.
                observer.onSubscribe(Disposables.empty())
                observer.onError(
                        IllegalStateException(
                                "Expected to be called on the main thread but was "
                                        + Thread.currentThread().name))
                return false
            }
            return true
        }
    }
}
