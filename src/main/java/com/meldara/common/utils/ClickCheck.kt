package com.meldara.common.utils

import android.os.SystemClock

object ClickCheck {
    private const val CLICK_INTERVAL = 500L
    private const val ACTION_INTERVAL = 1000L
    private var lastClickTime = Long.MIN_VALUE / 2
    private var lastActionTime = Long.MIN_VALUE / 2

    /**
     * True when the click is allowed: the last allowed one was at least 500 ms ago.
     */
    @JvmStatic
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < CLICK_INTERVAL) return false
        lastClickTime = now
        return true
    }

    /**
     * True when the action is allowed: the last allowed one was at least a second ago.
     */
    @JvmStatic
    fun interval(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastActionTime < ACTION_INTERVAL) return false
        lastActionTime = now
        return true
    }
}
