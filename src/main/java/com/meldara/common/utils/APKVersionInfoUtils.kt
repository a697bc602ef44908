package com.meldara.common.utils

import android.content.Context

object APKVersionInfoUtils {
    /**
     * The installed version name, "" when it cannot be read.
     */
    @JvmStatic
    fun getVersionName(context: Context?): String {
        context ?: return ""
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
