package com.meldara.record.room.activity

/**
 * Titles of the monitor events about the recorded video (its compression, reported with the
 * submission).
 */
object BusinessMonitor {
    val successTitle: String = VideoZipSuccess()
    val failureTitle: String = VideoZipError()
}
