/*
 * Pairs a new-version flag with its VersionInfo as immutable values.
 */
package com.meldara.record.room.entity

data class AppVersionBean(
    val hasNewVersion: Boolean,
    val versionInfo: VersionInfo
)
