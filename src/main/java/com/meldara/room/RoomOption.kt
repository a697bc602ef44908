/*
 * Carries a room's fixed settings: recording storage type, task type, IM and RTC credentials,
 * voice settings, the role lists and the check-in configuration, which is the only field that can
 * be reassigned.
 */
package com.meldara.room

import com.meldara.room.task.checkInABoxCfg

/**
 * 房间的属性
 */
class RoomOption

constructor(
    /** 音视频录制存储方式*/
    val remoteType: Int,
    /** 任务类型*/
    val taskType: Int,
    /** IM 唯一标示*/
    val imUserId: String,
    /** IM 登录签名*/
    val imUserSig: String,
    /** RTC 唯一标示*/
    val streamId: String,
    /** RTC 登录签名*/
    val streamSig: String,
    /** 语音相关配置*/
    val voiceSpeed: Int,
    val voiceSecretId: String,
    val voiceSecretKey: String,
    val voiceToken: String,
    /** 出席人员的角色信息*/
    val roles: List<Role>,
    val owners: List<Role>,
    var checkInABoxCfg: checkInABoxCfg
) {


    // Values expected in remoteType.
    companion object {
        /** 录制类型，本地录制*/
        const val RECORD_TYPE_LOCAL = 1
        /** 录制类型，云端录制*/
        const val RECORD_TYPE_REMOTE = 2
    }
    // Prints only part of the fields; taskType, the IM id and signature and checkInABoxCfg are
    // left out, while the voice key and token are printed.
    override fun toString(): String {
        return "RoomOption(remoteType=$remoteType, streamId='$streamId', streamSig='$streamSig', " +
                "voiceSpeed=$voiceSpeed, voiceSecretId='$voiceSecretId', voiceSecretKey='$voiceSecretKey', " +
                "voiceToken='$voiceToken', roles=$roles, owners=$owners)"
    }

}
