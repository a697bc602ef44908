/*
 * Builds a MediaRecorder for surface video plus voice-communication audio, writing a
 * timestamp-named MP4 under the external Pictures directory, and returns it with that path in a
 * MediaRecordBean that the field also keeps until the next call; nothing here prepares or starts
 * the recorder.
 */
package com.meldara.room.screen

import android.media.MediaRecorder
import android.os.Environment
import com.meldara.common.utils.log.LogUtil
import java.text.SimpleDateFormat
import java.util.Date

class MediaRecorderUtils{
    lateinit var mediaRecordBean : MediaRecordBean //返回录制实例与路径
    fun getMediaRecorder() : MediaRecordBean{
        val simpleDateFormat = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss")
        val str = simpleDateFormat.format(Date())
        val nameVideo = Environment.getExternalStorageDirectory().path+"/Pictures/$str.mp4"
        LogUtil.d("nameVideo = $nameVideo")
        val mediaRecorder = MediaRecorder()
        // Sources must be set before the output format, and encoders after it, as MediaRecorder
        // requires.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION)
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE)
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mediaRecorder.setVideoEncoder( MediaRecorder.VideoEncoder.H264);
        // 1,048,576 bits per second.
        mediaRecorder.setVideoEncodingBitRate( 1 * 1024*1024);
        mediaRecorder.setVideoFrameRate( 30);
        mediaRecorder.setOutputFile(nameVideo)
        mediaRecordBean = MediaRecordBean()
        mediaRecordBean.mediaRecord = mediaRecorder //返回media录制实例
        mediaRecordBean.path = nameVideo //返回存储路径
        return mediaRecordBean
    }
}
