/*
 * Callback giving a snapshot's result code and message, plus a bitmap that may be null.
 */
package com.meldara.room.rtc

import android.graphics.Bitmap

fun interface RTCSnapshotListener {
    fun onSnapshotComplete(code: Int, msg: String, data: Bitmap?)
}
