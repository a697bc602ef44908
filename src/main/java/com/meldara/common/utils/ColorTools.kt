/*
 * Turns color strings or resource ids into ARGB ints. It adds a missing '#' and, in the
 * two-argument form, expands three-digit shorthand through disposeColorStr. A parse failure in
 * either string form is logged and returns -1, which as an ARGB int is opaque white (0xFFFFFFFF).
 */
package com.meldara.common.utils

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import androidx.core.content.ContextCompat

object ColorTools {

    /**
     * 获取color
     * @param colorStr 颜色字符串，缺少 # 时自动补上
     */
    fun getColor(colorStr: String?): Int {
        var colorStr = colorStr ?: ""
        var parseColor = -1
        try {
            // "ff0000" becomes "#ff0000". Null or empty input stays empty and fails to parse,
            // giving -1. This overload does not expand three-digit shorthand.
            colorStr = if (TextUtils.isEmpty(colorStr) || colorStr.startsWith("#")) {
                colorStr
            } else {
                "#$colorStr"
            }
            parseColor = Color.parseColor(colorStr)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("getColor 异常", e.message.toString())
        }
        return parseColor
    }

    /**
     * 获取color
     * @param colorStr  用的颜色
     * @param defaultColor  当colorStr 为空时候  使用这个值
     */
    fun getColor(colorStr: String?, defaultColor: String?): Int {
        val str = disposeColorStr(colorStr)
        val fallbackColor = disposeColorStr(defaultColor)
        return try {
            // The default is used only when colorStr is null, empty or just '#'. A colorStr that
            // is non-empty but cannot be parsed gives -1, not the default.
            Color.parseColor(if (TextUtils.isEmpty(str)) fallbackColor else str)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("getColor 异常", e.message.toString())
            -1
        }
    }

    /**
     * 获取color
     */
    fun getColor(context: Context?, colorInt: Int): Int {
        // A null context falls through to getColor(""), which gives -1.
        return context?.let { ContextCompat.getColor(it, colorInt) }
            ?: getColor("")
    }

    /**
     * 当颜色传入为三个值  转为六个值的格式  eg: hfb =====> hhffbb
     */
    private fun disposeColorStr(colorStr: String?): String {
        // Every '#' is removed first, so both "#f0b" and "f0b" become "#ff00bb". Any other length
        // gets a single '#' added back and is otherwise unchanged.
        val colors = colorStr?.replace("#", "") ?: ""
        try {
            if (TextUtils.isEmpty(colors)) return ""
            if (colors.length == 3) {
                val builder = StringBuilder()
                builder.append(colors[0]).append(colors[0])
                builder.append(colors[1]).append(colors[1])
                builder.append(colors[2]).append(colors[2])
                return "#$builder"
            }
        } catch (e: Exception) {
            Log.e("getColor 异常", e.message.toString())
        }
        return "#$colors"
    }
}
