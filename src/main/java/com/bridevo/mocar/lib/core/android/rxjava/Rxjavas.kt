package com.bridevo.mocar.lib.core.android.rxjava

import com.bridevo.mocar.lib.core.android.logToast
import com.bridevo.mocar.lib.core.android.app.androidApp
import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import io.reactivex.Notification
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.net.SocketException
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * Scheduler of the Android main thread.
 */
fun mainScheduler(): Scheduler = AndroidSchedulers.mainThread()

/**
 * The first tick arrives after one second, not immediately; values count up from 0.
 */
fun everySecond(scheduler: Scheduler = Schedulers.computation()): Observable<Long> = Observable.interval(
    1, TimeUnit.SECONDS,
    scheduler
)

fun everyMinute(scheduler: Scheduler = Schedulers.computation()): Observable<Long> = Observable.interval(
    1, TimeUnit.MINUTES,
    scheduler
)

/**
 * Completes after sec seconds of wall time on scheduler, regardless of how many items arrived.
 */
fun <T> Observable<T>.takeSeconds(sec: Long, scheduler: Scheduler = Schedulers.computation()): Observable<T> =
    take(sec, TimeUnit.SECONDS, scheduler)

fun <T> Observable<T>.observeMain() = observeOn(AndroidSchedulers.mainThread())

fun <T> Single<T>.observeMain() = observeOn(AndroidSchedulers.mainThread())

/**
 * Unlike onErrorReturn, mapper may decline by returning null, which leaves the error in place.
 */
fun <T> Single<T>.onErrorReturnOptonal(mapper: (Throwable) -> (T?)): Single<T> = this
    .toObservable()
    // Subscribing outer observable to receive all events regardless of their nature.
    // E.g. if this is the failed, it will receive onError as onNext on the same chain.
    .materialize()
    .map {
        if (it.isOnError) {
            // A null from mapper keeps the original error, so the Single still fails with it.
            mapper(it.error!!)?.let { t -> Notification.createOnNext(t) } ?: it
        } else it
    }
    // Turn the notifications back into regular events
    .dematerialize<T>()
    .firstOrError()

fun <T> Single<T>.mapError(mapper: (Throwable) -> (Throwable)): Single<T> = this.toObservable()
    // Subscribing outer observable to receive all events regardless of their nature.
    // E.g. if this is the failed, it will receive onError as onNext on the same chain.
    .materialize()
    .map {
        if (it.isOnError) {
            Notification.createOnError(mapper(it.error!!))
        } else it
    }
    // Turn the notifications back into regular events
    .dematerialize<T>()
    .firstOrError()

fun <T> Observable<T>.mapError(mapper: (Throwable) -> (Throwable)): Observable<T> = this
    // Subscribing outer observable to receive all events regardless of their nature.
    // E.g. if this is the failed, it will receive onError as onNext on the same chain.
    .materialize()
    .map {
        if (it.isOnError) {
            Notification.createOnError(mapper(it.error!!))
        } else it
    }
    // Turn the notifications back into regular events
    .dematerialize<T>()


/**
 * Skips None, propagates only the values of Some.
 */
fun <T : Any> Observable<Optional<T>>.notNone(): Observable<T> = this
    .filter { it != None }
    .map { it.toNullable()!! }

/**
 * Provides filtering like [Observable.distinctUntilChanged] do but with user-defined function to compare items.
 */
fun <T : Any> Observable<T>.filterSimilar(isSimilar: (T, T) -> Boolean): Observable<T> = Observable
    .create<T> {
        this
            .subscribe(object : Observer<T> {

                // Disposing the result unsubscribes from this Observable.
                override fun onSubscribe(d: Disposable) {
                    it.setDisposable(d)
                }

                override fun onComplete() {
                    it.onComplete()
                }

                override fun onNext(t: T) {
                    // A null value is indistinguishable from "nothing cached yet", so the item
                    // after a null is always emitted without calling isSimilar.
                    if (cached == null || !isSimilar(cached!!, t)) {
                        cached = t
                        it.onNext(t)
                    }
                }

                override fun onError(e: Throwable) {
                    it.onError(e)
                }

                private var cached: T? = null

            })
    }

/**
 * Applies new requests made with [requestFactory] from input [Observable] filtering past equal requests.
 * Allows only the one active request at a time. If new request came while the past one is still running,
 * the new request is ignored without side effects (for example, invoking [onRequestError] consequently).
 */
fun <T : Any, U : Any> Observable<T>.filterSimilarRequest(
    isSimilar: (T, T) -> Boolean,
    requestFactory: (T) -> Single<U>,
    onRequestError: (Throwable) -> (Unit) = {}
): Observable<U> {

    return Observable.create<U> { emitter ->
        this
            .subscribe(object : Observer<T> {

                // Disposing the result disposes upstream and any running request.
                override fun onSubscribe(d: Disposable) {
                    emitter.setCancellable {
                        d.dispose()
                        request?.dispose()
                    }
                }

                override fun onNext(t: T) {
                    // Items arriving while a request runs are dropped, not queued; only the next
                    // upstream item after completion can start a new request.
                    if (request == null && (cached == null || !isSimilar(cached!!, t))) {
                        doRequest(t)
                    }
                }

                override fun onError(e: Throwable) {
                    emitter.onError(e)
                }

                override fun onComplete() {
                    emitter.onComplete()
                }

                private fun doRequest(t: T) = requestFactory(t)
                    .subscribe(object : SingleObserver<U> {

                        // This runs before the Single emits, so request is set even when the
                        // Single completes synchronously; onSuccess or onError then clears it.
                        override fun onSubscribe(d: Disposable) {
                            request = d
                        }

                        override fun onSuccess(u: U) {
                            cached = t
                            request = null
                            // The request is disposed with the emitter; any result arriving
                            // once downstream has disposed is discarded.
                            if (!emitter.isDisposed) emitter.onNext(u)
                        }

                        // cached is left unchanged on failure, so an item similar to the last
                        // successful one is still skipped, while the failed one can be retried.
                        override fun onError(e: Throwable) {
                            request = null
                            onRequestError(e)
                        }

                    })

                private var cached: T? = null

                private var request: Disposable? = null

            })
    }
}

/**
 * Handles errors that RxJava could not deliver: I/O and interruption errors are ignored,
 * [NullPointerException], [IllegalArgumentException] and [IllegalStateException] are passed
 * to the current thread's uncaught exception handler, everything else is logged.
 */
fun tryCrashOnException(e0: Throwable) {
    val e = when (e0) {
        is UndeliverableException -> e0.cause!!
        else -> e0
    }

    when (e) {
        // Handle every wrapped exception on its own
        is CompositeException -> e.exceptions.forEach { tryCrashOnException(it) }

        // Ignored
        is IOException, is SocketException, is InterruptedException -> {}

        // Passed to the current thread's uncaught exception handler
        is NullPointerException, is IllegalArgumentException -> Thread.currentThread().let {
            it.uncaughtExceptionHandler.uncaughtException(it, e)
        }

        // Passed to the current thread's uncaught exception handler
        is IllegalStateException -> Thread.currentThread().let {
            it.uncaughtExceptionHandler.uncaughtException(it, e)
        }

        // Anything else is only logged
        else -> {
            val content = "Undeliverable exception received, not sure what to do"
            Timber.w(content)
            logToast("[WARN] $content")
            e.printStackTrace()
            androidApp.printError(e)
        }
    }
}

fun setupRxJavaUncaughtExceptionHandler() {
    // Replaces any previously installed global handler; call once at startup, before errors can
    // become undeliverable.
    RxJavaPlugins.setErrorHandler { tryCrashOnException(it) }
}

operator fun CompositeDisposable.plusAssign(d: Disposable) {
    add(d)
}
