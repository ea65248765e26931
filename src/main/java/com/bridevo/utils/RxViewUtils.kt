/*
 * Turns View clicks into an RxJava Observable and offers a throttled variant. Subscribing checks
 * the main thread, then installs a listener that doubles as the disposable. Disposing it clears
 * the view's click listener.
 */
package com.bridevo.utils

import android.view.View
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class RxViewUtils {

    /**
     * view的扩展方法
     */
    private class RxView {
        companion object {

            fun click(view: View): Observable<Any> {
                return ViewClickObservable(view)
            }
        }
    }

    private class ViewClickObservable(private val view: View) : Observable<Any>() {

        override fun subscribeActual(observer: Observer<in Any>) {
            if (!Preconditions.checkMainThread(observer)) return

            val listener = ClickListener(view, observer)
            // The observer holds the disposable before the listener is set, so it has it before
            // any click can arrive.
            observer.onSubscribe(listener)
            view.setOnClickListener(listener)
        }

        class ClickListener(private val view: View, observer: Observer<in Any>) : MainThreadDisposable(), View.OnClickListener {
            private val observer: Observer<Any> = observer as Observer<Any>

            override fun onClick(v: View?) {
                // Clicks after disposal are dropped, and each click emits the view itself.
                if (!isDisposed) {
                    observer.onNext(view)
                }
            }

            override fun onDispose() {
                view.setOnClickListener(null)
            }
        }

    }

    companion object {

        /**
         * 防抖点击事件，默认一秒内只能响应一次。
         */
        fun antiShakeClick(view: View, millisecond: Long = 1000L): Observable<Any> {
            // Passes the first click and drops others within the window. For example, with 1000
            // ms, clicks at 0, 400 and 1200 ms emit at 0 and 1200.
            return RxView.click(view).throttleFirst(millisecond, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread())
        }
    }
}
