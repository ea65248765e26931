/*
 * Ties work to an Activity's lifecycle by reacting to the stages pushed through lifecycleStage.
 * The default methods can dispose a subscription when a stage arrives, run callbacks on chosen
 * stages, keep a subscription alive only between Start and Stop, or gate a source stream so its
 * values pause after Stop and resume on Start. Each default method subscribes to lifecycleStage
 * itself, so implementers drive them all by updating that property.
 */
package com.bridevo.mocar.lib.core.android.app

import android.app.Activity
import com.bridevo.mocar.lib.core.android.property.InitialNullableObservableProperty
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.SerialDisposable
import io.reactivex.functions.Consumer

interface AndroidLifecycleProvider {
    val activityOrNull: Activity?
    val activity: Activity

    /**
     * 现在的生命周期信息
     */
    val lifecycleStage: InitialNullableObservableProperty<LifecycleStage>
    val lifecycleEvents: Observable<LifecycleEvent>
    /**
     * Disposes the argument when the given stage appears and returns that same disposable, so a
     * call can wrap a subscription inline.
     */
    fun stopWhen(stage: LifecycleStage, disposable: Disposable): Disposable {
        lifecycleStage
            .filter { it == stage }
            .subscribe { disposable.dispose() }
        return disposable
    }

    fun beforeDestroy(disposable: Disposable) = stopWhen(
        LifecycleStage.Destroy, disposable)

    fun beforeStop(disposable: Disposable) = stopWhen(
        LifecycleStage.Stop, disposable)

    /**
     * The source is subscribed lazily, and its values pass through unless a Stop has come without
     * a later Start. During that gap only the newest value is kept, and it is sent on Start.
     * Example: after Stop, the source emits a then b, then Start arrives; the subscriber gets only
     * b. Destroy completes the stream.
     */
    fun <T : Any> displayWhileStarted(observable: Observable<T>): Observable<T?> {
        return Observable.create { emitter: ObservableEmitter<T?> ->
            val container = CompositeDisposable()
            lifecycleStage.subscribe(object : Observer<LifecycleStage> {
                var inited = false
                var cached: T? = null

                var paused = false
                override fun onSubscribe(d: Disposable) {
                    container.add(d)
                }

                override fun onNext(next: LifecycleStage) {
                    // Subscribes the source once, on the first positive stage other than Create;
                    // inited stops later stages from subscribing it again.
                    if (!inited && next.positive && next !is LifecycleStage.Create) {
                        // 只有在未构造 && 到了某个正值点且不是第一个事件时 初始化主监听
                        // destroy，start和stop里都有，意味着前面有些事件执行过了。
                        inited = true
                        initOnFirstPositive()
                    }
                    when (next) {
                        is LifecycleStage.Destroy -> emitter.onComplete()
                        is LifecycleStage.Start -> {
                            paused = false
                            // 把之前缓存的都发了
                            cached?.let(emitter::onNext)
                            // Cleared so the same value is not sent again on a later Start.
                            cached = null
                        }
                        is LifecycleStage.Stop -> paused = true
                        else -> Unit
                    }
                }

                override fun onError(e: Throwable) {
                    emitter.onError(e)
                }

                override fun onComplete() {
                    if (!emitter.isDisposed) emitter.onComplete()
                }

                /**
                 * 监听流初始化
                 */
                fun initOnFirstPositive() {
                    container.add(observable.subscribe({ event ->
                        if (paused) {
                            // Overwrites any earlier value, so only the latest one survives a
                            // pause.
                            cached = event
                        } else {
                            emitter.onNext(event)
                        }
                    }, {
                        emitter.onError(it)
                    }))
                }
            })
            emitter.setDisposable(container)
        }
    }

    /**
     * when starts, subscribe, and when stops, unsubscribe
     */
    fun subscribeWhileStarted(thing: () -> Disposable): Disposable {
        val container = SerialDisposable()
        val lifeCycleDisposable = lifecycleStage.subscribe(object : Consumer<LifecycleStage> {
            var dis: Disposable? = null
            override fun accept(t: LifecycleStage) {
                // thing runs only when nothing is active, so a Resume after Start starts no second
                // copy. Stop or Destroy disposes it and clears dis, so the next Start or Resume
                // calls thing again.
                when (t) {
                    is LifecycleStage.Start, is LifecycleStage.Resume -> {
                        if (dis == null) {
                            dis = thing()
                            container.replace(dis)
                        }
                    }
                    is LifecycleStage.Stop, is LifecycleStage.Destroy -> {
                        if (dis != null) {
                            dis?.dispose()
                            dis = null
                        }
                    }
                    else -> Unit
                }
            }
        })
        // Disposing the result ends both the active subscription and the stage listener, so thing
        // is not restarted.
        return CompositeDisposable(container, lifeCycleDisposable)
    }

    /**
     * 在生命周期的[LifecycleStage.AfterCreate]里执行 action
     */
    fun doOnCreate(action: () -> Unit) {
        lifecycleStage.subscribe {
            when (it) {
                is LifecycleStage.AfterCreate -> {
                    action()
                }
                else -> Unit
            }
        }
    }

    /**
     * 在生命周期的[LifecycleStage.Start]里执行 action
     */
    fun doOnStart(action: () -> Unit) {
        lifecycleStage.subscribe {
            when (it) {
                is LifecycleStage.Start -> {
                    action()
                }
                else -> Unit
            }
        }
    }

    /**
     * 在生命周期的[LifecycleStage.Resume]里执行 action
     */
    fun doOnResume(action: () -> Unit): Disposable =
        lifecycleStage.subscribe {
            when (it) {
                is LifecycleStage.Resume -> {
                    action()
                }
                else -> Unit
            }
        }

    /**
     * 在生命周期的[LifecycleStage.Destroy]里执行 action
     */
    fun doOnDestroy(action: () -> Unit) {
        lifecycleStage.subscribe {
            when (it) {
                is LifecycleStage.Destroy -> {
                    action()
                }
                else -> Unit
            }
        }
    }

    /**
     * 已处于 AfterCreate、Start 或 Resume 时立即执行 action，否则等到进入这些阶段时执行
     */
    fun doAfterCreate(action: () -> Unit) {
        // get() may be null before any stage is set; null matches no branch and takes the waiting
        // path, while the immediate branch subscribes nothing.
        val lc = lifecycleStage.get()
        when (lc) {
            is LifecycleStage.AfterCreate, is LifecycleStage.Resume, is LifecycleStage.Start ->
                action()
            else ->
                lifecycleStage.filter {
                    // take(1) runs the deferred action once, at the first matching stage.
                    it is LifecycleStage.AfterCreate || it is LifecycleStage.Resume || it is LifecycleStage.Start
                }.take(1).subscribe { action() }
        }
    }
}
