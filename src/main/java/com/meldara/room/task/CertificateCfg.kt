/*
 * Pairs a numeric certificate type with its ShowFile list; Serializable.
 */
package com.meldara.room.task

import java.io.Serializable

data class CertificateCfg constructor(
    val certificateType: Int,
    val showFileList: List<ShowFile>
) : Serializable
