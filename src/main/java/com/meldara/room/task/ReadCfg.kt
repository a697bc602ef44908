/*
 * Configures reading: whether reading is forced and for how long, tip texts, and the ReadFile
 * list.
 */
package com.meldara.room.task

import java.io.Serializable

data class ReadCfg constructor(
    val forceRead: Boolean,
    val forceReadTime: Int,
    val nextStepTips: String,
    val readFileList: List<ReadFile>,
    val readTips: String
) : Serializable
