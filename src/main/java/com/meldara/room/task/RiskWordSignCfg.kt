package com.meldara.room.task

data class RiskWordSignCfg constructor(
    val riskWords: String,
    val tips: String
)
