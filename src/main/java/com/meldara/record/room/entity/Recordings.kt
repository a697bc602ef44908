/*
 * Immutable record matching Recording except that it adds a qcProcCnt count and has no
 * recordBeginTime, so the two types cannot be swapped for each other.
 */
package com.meldara.record.room.entity

data class Recordings(
    val addtime: Int,
    val drId: Int,
    val operTime: Int,
    val qcAddtime: Int,
    val qcId: Int,
    val qcIssueCnt: Int,
    val qcProcCnt: Int,
    val qcOper: String,
    val remoteType: Int,
    val status: Int,
    val taskId: Int,
    val taskType: Int
)
