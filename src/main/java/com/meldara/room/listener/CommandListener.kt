/*
 * Callback with a status code and message, called when a command is sent.
 */
package com.meldara.room.listener

fun interface CommandListener {
    fun onSend(code: Int, msg: String)
}
