package com.meldara.record.room.entity

/**
 * The position sent with EnterRoom under "location" (GCJ-02 degrees); not android.location.Location.
 */
data class Location(
    val latitude: Double,
    val longitude: Double
)
