/*
 * Wraps a Value with a sequence number and a timestamp, both stored as Long.
 */
package com.meldara.record.entity

data class WriteInfo(
    val seq: Long, //转换long类型
    val timestamp: Long,
    val value: Value
)
