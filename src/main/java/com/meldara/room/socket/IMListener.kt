/*
 * Functional callback delivering a result code and message string.
 */
package com.meldara.room.socket

/**
 * IM listener
 */
fun interface IMListener {
    fun callback(code: Int, msg: String)
}
