/*
 * Starts one-shot or repeating RxTimer jobs and returns the timer, which callers keep to cancel it
 * later through clearTimer or clearInterval.
 */
package com.meldara.common.utils

import kotlin.jvm.JvmStatic

object TimerUtil {

    /**
     * 延迟action
     */
    @JvmStatic
    fun sleep(delay: Long, action: RxAction): RxTimer {
        // A fresh RxTimer per call, so each delay can be cancelled on its own.
        val delayTimer = RxTimer()
        delayTimer.timer(delay, action)
        return delayTimer
    }

    /**
     * 固定时间间隔轮训
     */
    @JvmStatic
    fun interval(period: Long, action: RxAction): RxTimer {
        var intervalTimer = RxTimer()
        intervalTimer.interval(period, action)
        return intervalTimer
    }


    /**
     * 取消 timer 或者 interval
     */
    @JvmStatic
    fun clearTimer(timer: RxTimer) {
        timer.cancel()
    }

    @JvmStatic
    fun clearInterval(timer: RxTimer) {
        clearTimer(timer)
    }

}
