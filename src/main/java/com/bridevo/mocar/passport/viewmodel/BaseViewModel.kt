package com.bridevo.mocar.passport.viewmodel

import android.arch.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * ViewModel that keeps the subscriptions handed to beforeCleared and disposes them all when it
 * is cleared.
 */
open class BaseViewModel : ViewModel() {
    private val disposables = CompositeDisposable()

    fun beforeCleared(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }
}
