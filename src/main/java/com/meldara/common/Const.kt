/*
 * Shared constants: update type codes, key strings, a login action, a URL scheme, record source
 * types and the order status codes 0 to 6.
 */
package com.meldara.common

object Const {
    /**
     * Only LOGIN_ACTION and IN_EXPIRE_KEY are compile-time constants; the others are plain vals
     * read through the object.
     */
    val UPDATE_TYPE_OPTIONAL = 1
    val UPDATE_TYPE_FORCED = 2

    val LOGIN_MANNER = "login_Manner"

    const val LOGIN_ACTION = "com.meldara.record.login"

    val REFRESH_TOKEN = "refresh_token"//刷新token
    val TOKEN_KEY = "TOKEN"  //token
    const val IN_EXPIRE_KEY = "in_expire"//过期时间
    val USERINFO_UID_KEY = "USERINFO_UID_KEY" // userinfo
    val FLAG_PRIVACY_AGREEMENT = "FLAG_PRIVACY_AGREEMENT"//隐私协议 已读
    val URL_SCHEME = "muccxrecord://"//scheme

    val USER_AGENT_KEY = "User_Agent"//客户端
    val USER_ACCOUNT_IDENTITY = "USER_ACCOUNT_IDENTITY"//登陆的身份
    val USER_ACCOUNT_PHONE = "USER_ACCOUNT_PHONE"

    val RECORD_TYPE_LOCAL = 1
    val RECORD_TYPE_REMOTE = 2

    val ORDER_STATUS_RECORDING = 0
    val ORDER_STATUS_UPLOADING = 1
    val ORDER_STATU_QUALITY = 2
    val ORDER_STATUS_REJECT_RECORDING = 3
    val ORDER_STATUS_REJECT_ADDITIONAL_RECORDING = 4
    val ORDER_STATUS_PASS = 5
    val ORDER_STATUS_CLOSED = 6
}
