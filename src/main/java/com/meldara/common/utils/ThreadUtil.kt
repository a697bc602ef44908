/*
 * Runs work off the caller's thread in two ways: a fixed pool of two named threads, or RxJava's io
 * scheduler with completion delivered on the Android main thread. The Rx helpers swallow errors
 * and keep no Disposable.
 */
package com.meldara.common.utils

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.functions.Consumer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ThreadUtil {

    companion object{

        /**
         * Bumped by the thread factory, so pool threads are numbered from 1.
         */
        var threadNum = 0

        private val executor: ExecutorService = Executors.newFixedThreadPool(2) { r ->
            Thread(r, "DoubleRecordThread-" + ++threadNum)
        }

        fun submit(runnable: Runnable) {
            // The returned Future is dropped, so an exception from the runnable stays inside it
            // and is not rethrown here.
            executor.submit(runnable)
        }


        /**
         * @Description: 切换到后台线程，可做IO操作，无意义的观察回调
         */
        fun switchThread(runnable: Runnable) {
            // The runnable runs on an io thread at subscription; only completion reaches the main
            // thread.
            Observable.create(ObservableOnSubscribe<Int> { emitter ->
                runnable.run()
                emitter.onComplete()
            }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Int> {

                    }, Consumer<Throwable> {

                    })
        }

        /**
         * @Description: 切换到主线程，可做UI操作
         */
        fun switchMainThread(callback: () -> Unit) {
            // The Observable just completes, and the completion action runs callback on the main
            // thread.
            Observable.create(ObservableOnSubscribe<Int> { emitter ->
                emitter.onComplete()
            }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe( Consumer<Int> {

                    }, Consumer<Throwable> {

                    }) { callback() }
        }
    }
}
