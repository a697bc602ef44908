package com.meldara.room.util

/**
 * Width and height in pixels.
 */
data class Size(
        val width: Int,
        val height: Int
)
