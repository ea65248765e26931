/*
 * Keeps one background thread reloading the order state on a timer, and wraps the car command
 * calls of MocarApi for the view. Each wrapped call adds its subscription to a
 * CompositeDisposable, so onCleared can stop the poller and dispose any call still running. Most
 * wrappers also raise loadingCount on subscribe and lower it on termination, so a non-zero count
 * means a request is in flight; orderLockAndEndOrder and createOrder leave the count unchanged.
 */
package com.bridevo.mocar.mocar.viewModel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import com.bridevo.mocar.mocar.api.MocarApi
import com.bridevo.mocar.mocar.data.MocarCarInfo
import com.bridevo.mocar.mocar.data.MocarEndOrderData
import com.bridevo.mocar.mocar.data.MocarParkingLocation
import com.bridevo.mocar.mocar.model.OrderStateModel

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit

import kotlin.concurrent.thread

import timber.log.Timber

class MocarDetailViewModel : ViewModel() {

    private var pullThread: Thread? = null
    /**
     * Volatile so that the pull thread sees stop() clearing the flag.
     */
    @Volatile
    private var work = false

    /**
     * Calling start again first stops and joins any running poller, so only one runs at a time.
     * Each pass blocks until the load finishes and then sleeps, so with the default 5 a reload
     * starts about every 5 seconds plus the load time.
     */
    fun start(periodSec: Long = 5) {
        if (null != pullThread) {
            stop()
        }

        work = true

        // Reloads the order state every periodSec seconds until stop() is called
        pullThread = thread(name = "order-status-pull") {
            Timber.d("pullThread started")
            while (work) {
                try {
                    OrderStateModel.load().blockingAwait()
                    TimeUnit.SECONDS.sleep(periodSec)
                } catch (e: Exception) {
                    Timber.w(e)
                }
            }
            Timber.d("pullThread exit")
        }
    }

    /**
     * The flag is cleared before the interrupt so the woken loop exits. join() blocks the caller
     * until the thread finishes. The call does nothing if no thread was started.
     */
    fun stop() {
        work = false

        pullThread?.interrupt()
        pullThread?.join()
        pullThread = null
    }

    /**
     * Number of requests in flight. startLoad and stopLoad assign value directly, which LiveData
     * allows only on the main thread.
     */
    val loadingCount = MutableLiveData<Int>()
    val selectedParkingInfo = MutableLiveData<MocarParkingLocation>()
    val listParkingInfo = MutableLiveData<List<MocarParkingLocation>>()
    val isExpend: MutableLiveData<Boolean> = MutableLiveData()

    private fun stopLoad() {
        // Null counts as 0. For example, two overlapping lock calls take the count 0 → 1 → 2, and
        // each doFinally brings it back down to 0.
        loadingCount.value = (loadingCount.value ?: 0) - 1
    }

    private fun startLoad() {
        loadingCount.value = (loadingCount.value ?: 0) + 1
    }

    override fun onCleared() {
        stop()

        compositeDisposable.dispose()
        compositeDisposable.clear()
    }

    /**
     * doFinally runs on completion, on error or on dispose, so every counted subscribe is matched
     * by one decrement.
     */
    fun unlock(): Completable {
        return MocarApi.commandUnlock()
                .doOnSubscribe {
                    compositeDisposable.add(it)
                    startLoad()
                }
                .doFinally { stopLoad() }
    }

    fun doubleFlash(): Completable {
        return MocarApi.commandDoubleFlash()
                .doOnSubscribe {
                    compositeDisposable.add(it)
                    startLoad()
                }
                .doFinally { stopLoad() }
    }

    fun ringBell(): Completable {
        return MocarApi.commandRingBell()
                .doOnSubscribe {
                    compositeDisposable.add(it)
                    startLoad()
                }
                .doFinally { stopLoad() }
    }

    fun lock(): Completable {
        return MocarApi.commandLock()
                .doOnSubscribe {
                    compositeDisposable.add(it)
                    startLoad()
                }
                .doFinally { stopLoad() }
    }

    fun orderIsLockable(): Single<MocarCarInfo> {
        return MocarApi.orderIsLockable()
                .doOnSubscribe {
                    compositeDisposable.add(it)
                    startLoad()
                }
                .doFinally { stopLoad() }
    }

    fun orderLockAndEndOrder(): Single<MocarEndOrderData> {
        return MocarApi.orderLockAndEndOrder()
                .doOnSubscribe {
                    compositeDisposable.add(it)
                }
    }

    fun createOrder(): Completable {
        return MocarApi.createOrder()
                .doOnSubscribe {
                    compositeDisposable.add(it)
                }
    }

    private val compositeDisposable = CompositeDisposable()

    fun cancelBooking(): Single<Int> {
        return MocarApi.cancelBooking()
                .doOnSubscribe {
                    compositeDisposable.add(it)
                    startLoad()
                }
                .doFinally { stopLoad() }
    }

}
