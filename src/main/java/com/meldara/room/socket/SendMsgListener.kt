/*
 * Functional callback whose onSend receives a result code and a message string.
 */
package com.meldara.room.socket

/**
 * SendMsg listener
 */
fun interface SendMsgListener {
    fun onSend(code: Int, msg: String)
}
