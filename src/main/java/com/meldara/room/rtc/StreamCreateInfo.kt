/*
 * Pairs a stream with its ownerManId and the addTime it was added at.
 */
package com.meldara.room.rtc

data class StreamCreateInfo(
    val stream: RTCStream,
    val ownerManId: String,
    val addTime: Long
)
