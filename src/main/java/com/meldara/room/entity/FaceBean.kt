/*
 * Holds a mutable, nullable Int result; FaceInfo passes this class to BaseBean as its type
 * argument.
 */
package com.meldara.room.entity

data class FaceBean(
    var result: Int?
)
