package com.meldara.room.screen

import android.media.MediaRecorder

//MediaRecordBean 用于返回媒体存储路径
class MediaRecordBean{
    /**
     * Both fields are lateinit; reading either before it is assigned throws.
     */
    lateinit var mediaRecord : MediaRecorder //media实例
    lateinit var path : String //路径
}
