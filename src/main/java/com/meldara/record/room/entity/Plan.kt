/*
 * Immutable value record of charge and insured periods with descriptions, extra info, and premium
 * amounts held both as Int and as separate String fields.
 */
package com.meldara.record.room.entity

data class Plan(
    val chargePeriod: Int,
    val chargeTime: String,
    val chargeTimeDesc: String,
    val extInfo: ExtInfoXXX,
    val hasDeathDuty: Int,
    val insuredTime: String,
    val insuredTimeDesc: String,
    val mainPremium: Int,
    val premium: Int,
    val transPremium: String,
    val transMainPremium: String
)
