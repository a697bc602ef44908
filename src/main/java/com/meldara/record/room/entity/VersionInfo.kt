package com.meldara.record.room.entity

/**
 * The newest version; updateType 1 is optional, 2 forced (Const.UPDATE_TYPE_*).
 */
data class VersionInfo(
    val version: String,
    val updateType: Int,
    val updateInfo: String
)
