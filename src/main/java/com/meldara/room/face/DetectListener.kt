/*
 * Receives a detection result as a status code, a message and an integer payload.
 */
package com.meldara.room.face

fun interface DetectListener {
    fun callback(code: Int, msg: String, data: Int)
}
