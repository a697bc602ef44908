/*
 * Holds the current user's phone number in one shared object; it stays empty until set.
 */
package com.meldara.common

object UserInfoCommon {

    var userPhone: String = ""


    fun initUserInfoBean(userPhone: String = ""){
        UserInfoCommon.userPhone = userPhone
    }
}
