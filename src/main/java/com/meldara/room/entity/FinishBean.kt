/*
 * Holds one Int refreshType; CommonData passes this class to BaseBean as its type argument.
 */
package com.meldara.room.entity

data class FinishBean(
    val refreshType: Int
)
