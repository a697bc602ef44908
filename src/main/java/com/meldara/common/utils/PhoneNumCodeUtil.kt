/*
 * Accepts a phone number only when it is non-null and exactly 11 characters long.
 */
package com.meldara.common.utils

object PhoneNumCodeUtil {
    val PHONE_NUMBER_LENGTH: Int = 11

    //是否是手机号，可扩展
    @JvmStatic
    fun isMobilPhone(mobile: String?): Boolean = mobile != null && mobile.length == PHONE_NUMBER_LENGTH
}
