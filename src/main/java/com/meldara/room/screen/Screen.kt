/*
 * Tracks when recording started and reports elapsed whole seconds, or zero before start.
 */
package com.meldara.room.screen

class Screen {

    private var startTime: Long = 0

    fun getRecordTime(): Int {
        return if (startTime == 0L) 0 else ((System.currentTimeMillis() - startTime) / 1000).toInt()
    }

    fun start() {
        startTime = System.currentTimeMillis()
    }

}
