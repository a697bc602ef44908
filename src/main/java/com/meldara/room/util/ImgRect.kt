/*
 * Mutable image placement, updated in place by ImgAdaptive.
 */
package com.meldara.room.util

data class ImgRect(
        var x: Int,
        var y: Int,
        var width: Int,
        var height: Int,
        var rotate: Int,
        var scale: Float
)
