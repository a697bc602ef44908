/*
 * Groups compile-time constants for SDK setup, record types, test mode, dispatch size and
 * environment.
 */
package com.meldara.record.common

object CommonConstant {

    const val SDK_WEIXIN_APPID: String = "YOUR_WEIXIN_APP_ID"
    /**
     * 语音
     */
    const val VOICE_TYPE = 1

    /**
     * 录制类型（1=本地录制，2=服务器录制）
     */
    const val TYPE_RECORD_LOCAL = 1

    /**
     * Being a compile-time constant, its value is inlined into callers at build time.
     */
    const val TYPE_RECORD_REMOTE = 2


    /**
     * 是否是测试
     */
    const val IS_TEST_PATTERN = false


    /**
     * 最大传输的大小
     */
    const val MAX_DISPATCH_SIZE = 20

    /**
     * 环境类型
     */
    const val ENVIROMENT_TYPE: Int = 0

}
