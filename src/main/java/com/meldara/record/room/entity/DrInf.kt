/*
 * Holds one record's data. Most fields are read-only, but remoteTypeList, progress and isUploading
 * are var and can be reassigned after construction.
 */
package com.meldara.record.room.entity

data class DrInf (
    val LastQcIssueProcMainCnt: Int,
    val addtime: Int,
    val applicantName: String,
    val buyId: Int,
    val currTaskType: Int,
    val dealRemoteType: Int,
    val drId: Int,
    var remoteTypeList: ArrayList<Int>,
    val expireTime: Long,
    val lastQcTime: Int,
    val lastRecordBeginTime: Int,
    val lastRecordUploadTime: Int,
    val productName: String,
    val status: Int,
    var progress: Int,
    val itemName: String,
    var isUploading: Boolean
)
