/*
 * Holds showAddr, ownerManId, a Participant list, an Int roomId and a Long addtime; Data wraps it.
 */
package com.meldara.room.entity

data class TermInfo(
    val showAddr: String,
    val ownerManId: String,
    val participant: List<Participant>,
    val roomId: Int,
    val addtime: Long
)
