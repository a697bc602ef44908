/*
 * Unrotated, unscaled image rectangle, with the rotation and scale to apply.
 */
package com.meldara.room.util

data class PatchData(
        var x: Int,
        var y: Int,
        var width: Int,
        var height: Int,
        var rotate: Int,
        var scale: Float
)
