package com.meldara.room.rtc

import android.graphics.Bitmap

/**
 * data may be null, so check it before use.
 */
interface RTCSnapshotListener {
    fun onSnapshotComplete(code: Int, msg: String?, data: Bitmap?)
}
