package com.meldara.room.task

data class AnswerCfg constructor(
    val noAnswer: String,
    val yesAnswer: String
)
