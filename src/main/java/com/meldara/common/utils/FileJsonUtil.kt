/*
 * Reads a text file from the app's assets into one string, typically JSON for the caller to parse.
 */
package com.meldara.common.utils

import android.content.Context
import android.content.res.AssetManager
import android.util.Log
import com.meldara.common.utils.log.LogUtil
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object FileJsonUtil {

    /**
     * get Json
     */
    fun getJson(fileName: String?, context: Context): String {
        //将json数据变成字符串
        val stringBuilder = StringBuilder()
        try {
            //获取assets资源管理器
            val assetManager: AssetManager = context.assets
            //通过管理器打开文件并读取
            val bf = BufferedReader(InputStreamReader(
                    assetManager.open(fileName!!)))
            // Lines are joined without separators, so line breaks are lost. An IOException is
            // logged and whatever was read so far, possibly "", is returned. A null fileName
            // throws NullPointerException, which this catch does not handle.
            bf.forEachLine {
                stringBuilder.append(it)
            }

        } catch (e: IOException) {
            LogUtil.e(Log.getStackTraceString(e))
        }
        return stringBuilder.toString()
    }
}
