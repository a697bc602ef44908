/*
 * Callback with a status code and message, called when a board message is sent.
 */
package com.meldara.room.listener

fun interface BoardMsgListener {
    fun onSend(code: Int, msg: String)
}
