/*
 * Callback giving the result code and optional message of entering a room.
 */
package com.meldara.room.rtc

fun interface RTCEnterRoomListener {
    fun onEnterRoom(code: Int, msg: String?)
}
