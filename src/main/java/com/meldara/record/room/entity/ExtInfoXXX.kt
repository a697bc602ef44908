/*
 * Holds a non-null list of strings and one string; equality also compares list contents.
 */
package com.meldara.record.room.entity

data class ExtInfoXXX(
    val exRiskList: List<String>,
    val secondYearRefundFee: String
)
