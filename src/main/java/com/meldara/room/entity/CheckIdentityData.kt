/*
 * Result carrying a match flag, a matchWord string and a logId string.
 */
package com.meldara.room.entity

data class CheckIdentityData(
    val isMatch: Boolean,
    val matchWord: String,
    val logId: String
)
