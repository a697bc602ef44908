/*
 * Immutable data class bundling one Recordings value with QcInfo items, remote type codes, a
 * comment string, a video path and task integers.
 */
package com.meldara.record.room.entity

data class RecordDetail(
    val isLastTask: Int,
    val qcInfoList: ArrayList<QcInfo>,
    val remoteTypeList: ArrayList<Int>,
    val qcOperComment:String,
    val recording: Recordings,
    val videoPath: String,
    val currTaskType: Int
)
