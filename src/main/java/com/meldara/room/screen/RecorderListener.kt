/*
 * Functional callback receiving a recording's result code, message and file path.
 */
package com.meldara.room.screen

/**
 * Record listener
 */
fun interface RecorderListener {
    fun callback(code: Int, msg: String, path: String)
}
