/*
 * Holds three integer settings and implements Serializable so it can be serialized.
 */
package com.meldara.room.task

import java.io.Serializable

data class checkInABoxCfg(
    val checkInterval:Int,
    val notifyFailCnt:Int,
    val abortFailCnt:Int
) : Serializable
