/*
 * A log record tying a room, role, user and transaction ids to typed data and a timestamp.
 */
package com.meldara.room.log

data class LogItem(
    val roomId: Int,
    val role: String,
    val termId: String,
    val imUserId: String,
    val transNo: String,
    val subTransNo: String,
    val type: Int,
    val data: String,
    val timestamp: Long
)
