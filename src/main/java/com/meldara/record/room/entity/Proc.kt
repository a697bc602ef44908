/*
 * Immutable value record of ids, an index, a name, a Boolean status and an error message.
 */
package com.meldara.record.room.entity

data class Proc(
    val errMsg: String,
    val procId: Int,
    val procIdx: Int,
    val procName: String,
    val procQcId: Int,
    val status: Boolean
)
