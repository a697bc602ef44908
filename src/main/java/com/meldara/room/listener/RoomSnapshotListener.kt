/*
 * Reports a finished snapshot as a code, a message and a bitmap that may be null.
 */
package com.meldara.room.listener

import android.graphics.Bitmap

fun interface RoomSnapshotListener {
    fun onSnapshotComplete(code: Int, msg: String, data: Bitmap?)
}
