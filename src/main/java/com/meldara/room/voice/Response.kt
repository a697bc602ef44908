/*
 * Immutable result record; WordList is typed Any, so readers must cast it.
 */
package com.meldara.room.voice

data class Response(
    val AudioDuration: Int,
    val RequestId: String,
    val Result: String,
    val WordList: Any,
    val WordSize: Int
)
