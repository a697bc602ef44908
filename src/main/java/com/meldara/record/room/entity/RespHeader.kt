/*
 * Immutable holder of an error message and an error number, each paired with its own Boolean
 * field.
 */
package com.meldara.record.room.entity

data class RespHeader(val errmsg: String, val errmsg_b: Boolean, val errno: Int, val errno_b: Boolean)
