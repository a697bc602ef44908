/*
 * Holds a main process's id, index and name, plus a mutable Proc list and status flag.
 */
package com.meldara.record.room.entity

data class QcInfo(
    val loopIdx: Int,
    val mainProcId: Int,
    val mainProcIdx: Int,
    val mainProcName: String,
    val procList: ArrayList<Proc>,
    val status: Boolean
)
