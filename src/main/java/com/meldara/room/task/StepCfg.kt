/*
 * Holds one step's optional configuration blocks plus playback and statement text; isSilence
 * defaults to false, and the whole object is Java-serializable.
 */
package com.meldara.room.task

import java.io.Serializable

data class StepCfg(
    val answerCfg: AnswerCfg?,
    val signImgCfg: SignImgCfg?,
    val certificateCfg: CertificateCfg?,
    val faceCheckCfg: ArrayList<String>?,
    val playText: String?,
    val statementText: String?,
    val isSilence: Boolean=false,
    val readCfg: ReadCfg?,
    val riskWordSignCfg :RiskWordSignCfg?,
    val signCfg: SignCfg?
) : Serializable
