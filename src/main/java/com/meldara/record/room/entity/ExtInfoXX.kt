/*
 * Same fields as ExtInfo, yet a distinct type, so instances never compare equal across them.
 */
package com.meldara.record.room.entity

data class ExtInfoXX(
    val birthDate: String,
    val calPremiumAge: Int,
    val gender: Int,
    val relation: Int,
    val relationDesc: String
)
