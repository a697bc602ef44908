/*
 * Callbacks for a video trim: start, finish, error message and progress with a time value.
 */
package com.meldara.video

interface OnVideoTrimListener
{
    fun onStart()
    fun onFinish()
    fun onError(message: String?)
    fun onProgress(
        progress: Int,
        progressTime: Long
    )
}
