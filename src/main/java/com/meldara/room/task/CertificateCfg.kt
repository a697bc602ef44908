package com.meldara.room.task

data class CertificateCfg constructor(
    val certificateType: Int,
    val showFileList: List<ShowFile>
)
