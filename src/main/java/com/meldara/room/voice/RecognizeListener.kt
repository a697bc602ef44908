/*
 * Recording-recognition callbacks; only onSegmentSuccess has a default empty body, so overriding
 * it is optional.
 */
package com.meldara.room.voice

interface RecognizeListener {
    fun onStartRecord()
    //开始录音
    fun onSegmentSuccess(result: String) {}
    //每句话处理语音
    fun onSliceSuccess(result: String)
    //结束录音
    fun onResult(code: Int, msg: String, result: String?)
    //录音结果
}
