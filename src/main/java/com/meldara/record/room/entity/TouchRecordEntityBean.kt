/*
 * Payload carrying only a nullable RespHeader, so readers must null-check it.
 */
package com.meldara.record.room.entity

data class TouchRecordEntityBean(
    val respHeader: RespHeader?
)
