/*
 * Immutable pair of one DrInfo and its showParticipant string.
 */
package com.meldara.record.room.entity

data class DataRecord(
    val drInfo: DrInfo,
    val showParticipant: String
)
