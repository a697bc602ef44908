package com.meldara.room.util

/**
 * Top-left corner and size in pixels.
 */
data class Rect(
        val x: Int,
        val y: Int,
        val width: Int,
        val height: Int
)
