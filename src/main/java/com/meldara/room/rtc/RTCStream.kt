/*
 * A stream's id, Int type code and copySrc; the companion defines the push and pull type codes.
 */
package com.meldara.room.rtc

data class RTCStream(
    val streamId: String,
    val type: Int,
    val copySrc: String
) {

    companion object {
        const val TYPE_PUSH = 1
        const val TYPE_PULL = 2
    }
}
