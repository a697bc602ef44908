package com.meldara.record.room.entity

/**
 * 电子病历基础信息
 */
data class DrComm (
    val LastQcIssueProcMainCnt: Int,  // 未处理的问题数量
    val addtime: Int,
    val closeTime: Int,
    val currTaskType: Int,
    val drId: Int,
    val expireTime: Int,
    val lastAiQcStatus: Int,
    val lastQcOper: String,
    val lastQcTime: Int,
    val lastRecordBeginTime: Int,
    val lastRecordUploadTime: Int,
    val lastRemoteType: Int,
    val modifyTime: String,
    val status: Int,
    val statusChangeReason: String
)
