package com.meldara.room.util

/**
 * A position in pixels.
 */
data class Point(
        val x: Int,
        val y: Int
)
