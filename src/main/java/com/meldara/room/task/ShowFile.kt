/*
 * Serializable order/type/url record; the nested enum pairs a certificate title with its integer
 * type code.
 */
package com.meldara.room.task

import java.io.Serializable

/**
 * 待确认展示文件
 */
data class ShowFile (
    /**
     * 顺序
     */
    val order: Int,

    /**
     * 资料类型
     */
    val type: Int,

    /**
     * 图像地址
     */
    val url: String
) : Serializable {
    enum class CertificateTypeEnum(val title: String, val type: Int) {
        AGENT_CERTIFICATES("代理人资格证", 33)
    }
}
