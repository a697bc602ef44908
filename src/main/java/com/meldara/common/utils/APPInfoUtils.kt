/*
 * Reads the running app's label, version name and a channel value from PackageManager, and
 * compares dotted version strings. Each lookup catches any exception and returns an empty string
 * instead, and none of the methods keeps state; versionCompare works on plain strings and only
 * logs each compared pair through LogUtil.
 */
package com.meldara.common.utils

import android.content.Context
import android.content.pm.PackageManager
import com.meldara.common.utils.log.LogUtil

object APPInfoUtils {
    /**
     * 获取应用名称
     * getPackageManager()
     * 1、返回包管理类的实例
     * getPackageInfo(String packageName, int flags)
     * 2、返回包的整体信息，flags 与包管理类中  PackageManager.GET_ACTIVITIES等属性一一对应
     * getResources()
     * 3、获取当前应用程序的resources文件对象资源
     * getString(int id)
     * 根据id获取string资源
     */
    @Synchronized
    fun getAppName(context: Context): String {
        // The label is resolved through its resource id, so any failure returns "" (no package
        // info, a null applicationInfo, or a label that has no resource id). @Synchronized
        // serializes callers on this object.
        return try {
            val packManager = context.packageManager
            val packInfo =
                packManager.getPackageInfo(context.packageName, 0)
            val labelRes = packInfo.applicationInfo!!.labelRes
            context.resources.getString(labelRes)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    fun getAppVersion(context: Context): String {
        return try {
            val manager = context.packageManager
            val info =
                manager.getPackageInfo(context.packageName, 0)
            // versionName can be null when the manifest sets none, and it then becomes "".
            info.versionName ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 获取当前包名所在的市场
     */
    fun getMarket(context: Context): String {
        return try {
            val info = context.packageManager
                .getApplicationInfo(
                    context.packageName, PackageManager.GET_META_DATA
                )
            // The bundle and this fixed key must both be present with a string value; if either is
            // missing, the throw inside try makes the method return "".
            info.metaData.getString("UMENG_CHANNEL")!!
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Returns 1 when targetVer is higher, -1 when curVer is higher and 0 when they are equal.
     * Parts are compared as numbers, so cur "1.9" against target "1.10" gives 9 < 10 at index 1
     * and returns 1. A non-numeric part throws NumberFormatException to the caller.
     */
    fun versionCompare(curVer: String, targetVer: String): Int {
        if (curVer == targetVer) {
            return 0
        }
        val curVerItems = curVer.split('.')
        val targetItems = targetVer.split('.')
        val maxLen = Math.max(curVerItems.size, targetItems.size)
        var i = 0
        while (i < maxLen) {
            // A missing part counts as 0, so "1.0" and "1" compare equal.
            val curIntVal = if (i < curVerItems.size) curVerItems[i].toInt() else 0
            val targetIntVal = if (i < targetItems.size) targetItems[i].toInt() else 0
            LogUtil.d("curIntVal:$curIntVal, targetIntVal:$targetIntVal")
            if (targetIntVal < curIntVal) {
                return -1
            } else if (targetIntVal > curIntVal) {
                return 1
            }
            ++i
        }
        return 0
    }
}
