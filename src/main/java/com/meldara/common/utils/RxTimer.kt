/*
 * Wraps RxJava timers that run a callback on the Android main thread, either once after a delay or
 * repeatedly, and can be cancelled. Both timer and interval subscribe on a new thread, deliver on
 * the main thread and store their Disposable in mDisposable, which cancel disposes.
 */
package com.meldara.common.utils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * @ClassName：com.meldara.common.utils.RxTimer.kt
 */
class RxTimer {
    /**
     * Holds only the most recent subscription, so after a second timer is started on the same
     * instance, cancel stops only the newer one.
     */
    private var mDisposable : Disposable? = null

    /**
     * 延迟执行
     * @param time 毫秒
     */
    fun timer(time: Long, rxAction: RxAction) {
        Observable.timer(time, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(disposable: Disposable) {
                    mDisposable = disposable
                }

                override fun onNext(aLong: Long) {
                    rxAction.action()
                }

                override fun onError(e: Throwable) {
                    cancel()
                }

                override fun onComplete() {}
            })
    }

    /**
     * 延迟循环执行
     * @param time 毫秒
     */
    fun interval(time: Long, rxAction: RxAction) {
        // An initial delay of 0 makes the action run right away and then every time ms; with time
        // 1000 it fires at 0, 1000 and 2000 ms until cancelled.
        Observable.interval(0, time, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(disposable: Disposable) {
                    mDisposable = disposable
                }

                override fun onNext(aLong: Long) {
                    rxAction.action()
                }

                override fun onError(e: Throwable) {
                    cancel()
                }

                override fun onComplete() {}
            })
    }

    /**
     * 取消计时
     */
    fun cancel() {
        if (mDisposable != null) {
            if (!mDisposable!!.isDisposed) {
                mDisposable?.dispose()
                mDisposable = null
            }
        }
    }
}
