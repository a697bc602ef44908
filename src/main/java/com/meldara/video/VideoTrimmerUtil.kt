package com.meldara.video

import io.microshow.rxffmpeg.RxFFmpegInvoke

object VideoTrimmerUtil {
    /**
     * 程序Application onCreate初始化
     */
    @JvmStatic
    fun initApplication(debug: Boolean) {
        // Applies to the shared RxFFmpegInvoke instance, so it affects every VideoInvoke.
        RxFFmpegInvoke.getInstance().setDebug(debug)
    }

    /**
     * 初始化 压缩器
     * 注意在获取到压缩相关信息后要通过 destroy 方法销毁压缩器
     * @param inputPath String 需要压缩的视频文件地址
     * @param outputPath String 输出的视频文件地址
     * @param listener OnVideoTrimListener
     */
    @JvmStatic
    fun initVideoInvoke(
        mRoomId: String?,
        inputPath: String?,
        outputPath: String?,
        listener: OnVideoTrimListener
    ): VideoInvoke {
        // Null ids and paths become empty strings; the compress type defaults to AUTO.
        return VideoInvoke(
            mRoomId = mRoomId ?: "",
            inputPath = inputPath ?: "",
            outputPath = outputPath ?: "",
            listener = listener
        )
    }

    fun compressForFFmpeg() {

    }
}
