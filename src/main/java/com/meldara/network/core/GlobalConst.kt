/*
 * Builds the user agent once, stores it with a blocking write and then serves the stored copy; the
 * header interceptor reads it on each request.
 */
package com.meldara.network.core

import android.content.Context
import android.os.Build
import com.meldara.common.Const
import com.meldara.common.utils.APKVersionInfoUtils
import com.meldara.common.utils.SharePreferencesHelper

object GlobalConst {
    /**
     * Builds the client's user agent (app version, system, device) and stores it.
     */
    @JvmStatic
    fun initUserAgent(context: Context) {
        // Version 1.0 on Android 12 gives record/1.0 (Android 12; <maker> <model>). An unreadable
        // version leaves nothing after record/.
        val ua = "record/${APKVersionInfoUtils.getVersionName(context)} " +
                "(Android ${Build.VERSION.RELEASE}; ${Build.MANUFACTURER} ${Build.MODEL})"
        SharePreferencesHelper.getInstance(context).syncPutString(Const.USER_AGENT_KEY, ua)
    }

    @JvmStatic
    fun getUserAgent(context: Context?): String {
        context ?: return ""
        val preferences = SharePreferencesHelper.getInstance(context)
        if (preferences.getString(Const.USER_AGENT_KEY).isEmpty()) initUserAgent(context)
        return preferences.getString(Const.USER_AGENT_KEY)
    }
}
