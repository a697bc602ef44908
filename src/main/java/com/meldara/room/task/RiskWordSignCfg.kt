/*
 * Pairs a riskWords string with its tips text; Serializable.
 */
package com.meldara.room.task

import java.io.Serializable

data class RiskWordSignCfg constructor(
    val riskWords: String,
    val tips: String
) : Serializable
