/*
 * Immutable holder of a StreamBean payload together with errmsg text and a numeric ret code.
 */
package com.meldara.record.room.entity

data class CreateStreamBean(
    val data: StreamBean,
    val errmsg: String,
    val ret: Int
)
