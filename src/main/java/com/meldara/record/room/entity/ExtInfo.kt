/*
 * Five non-null values compared field by field; gender and relation are plain Ints.
 */
package com.meldara.record.room.entity

data class ExtInfo(
    val birthDate: String,
    val calPremiumAge: Int,
    val gender: Int,
    val relation: Int,
    val relationDesc: String
)
