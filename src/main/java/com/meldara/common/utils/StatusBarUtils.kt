package com.meldara.common.utils

import android.app.Activity
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

object StatusBarUtils {
    /**
     * Paints the status bar in the given colour.
     */
    @JvmStatic
    fun statusBarColor(activity: Activity, @ColorRes colorRes: Int) {
        activity.window.statusBarColor = ContextCompat.getColor(activity, colorRes)
    }
}
