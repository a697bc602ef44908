/*
 * Immutable record of one task's timing, QC and status integers; unlike Recordings it carries a
 * recordBeginTime string and has no qcProcCnt.
 */
package com.meldara.record.room.entity

data class Recording(
    val addtime: Int,
    val drId: Int,
    val operTime: Int,
    val recordBeginTime: String,
    val qcAddtime: Int,
    val qcId: Int,
    val qcIssueCnt: Int,
    val qcOper: String,
    val remoteType: Int,
    val status: Int,
    val taskId: Int,
    val taskType: Int
)
