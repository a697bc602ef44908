/*
 * Holds the negative and affirmative answer strings as a Serializable pair.
 */
package com.meldara.room.task

import java.io.Serializable

data class AnswerCfg constructor(
    val noAnswer: String,
    val yesAnswer: String
) : Serializable
