package com.meldara.room.socket

/**
 * IM listener
 */
interface IMListener {
    /**
     * Reports an IM result as a numeric code and a message.
     */
    fun callback(code: Int, msg: String)
}
