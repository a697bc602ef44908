/*
 * Image center as area fractions, plus rotation in degrees and scale.
 */
package com.meldara.room.util

data class ImgData(
        val x: Float,
        val y: Float,
        val rotate: Int,
        val scale: Float
)
