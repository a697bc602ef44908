/*
 * Converts between strings and Date with SimpleDateFormat, creating a new formatter on every call.
 */
package com.meldara.common.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 时间转化类
 */
class DateUtil {
    companion object {

        fun string2Date(dateFormat: String, dateString: String): Date? {
            var date: Date?
            val format = SimpleDateFormat(dateFormat, Locale.CHINA)
            try {
                // On a ParseException the method returns null instead of throwing.
                date = format.parse(dateString)!!;
            } catch (e: ParseException) {
                date = null
            }
            return date
        }

        // 将时间转化为string
        fun format(date: Date, format: String = "yyyy-MM-dd"): String {
            // This uses the device's default locale, unlike string2Date, which uses Locale.CHINA.
            return SimpleDateFormat(format).format(date)
        }
    }
}
