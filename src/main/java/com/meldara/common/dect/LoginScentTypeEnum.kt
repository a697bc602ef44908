/*
 * Login verification choices, each pairing a display title with a type code.
 */
package com.meldara.common.dect

enum class LoginScentTypeEnum(val title:String,val type:String) {
    FACE("人脸核身",  "5"),
    PHONE("手机验证码",  "2"),
    PHONE_AND_ID("使用手机号+身份证",  "6")
}
