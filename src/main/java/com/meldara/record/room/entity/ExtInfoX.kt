/*
 * Immutable pair of two non-null strings, compared and hashed by value.
 */
package com.meldara.record.room.entity

data class ExtInfoX(
    val officialWebsite: String,
    val phone: String
)
