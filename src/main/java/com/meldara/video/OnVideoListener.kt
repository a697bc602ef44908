package com.meldara.video

/**
 * Progress of one compression run.
 */
interface OnVideoListener {
    fun onStart()
    fun onProgress(progress: Int, progressTime: Long)
    fun onFinish()
    fun onError(message: String)
}
