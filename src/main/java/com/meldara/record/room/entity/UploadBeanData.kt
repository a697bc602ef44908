/*
 * Immutable payload holding one integer, refreshType, and nothing else.
 */
package com.meldara.record.room.entity

data class UploadBeanData(
    val refreshType: Int,
)
