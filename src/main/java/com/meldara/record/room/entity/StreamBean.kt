/*
 * Groups an AllMan list, a RespHeader, a SigInfo and a termId into one immutable value.
 */
package com.meldara.record.room.entity

data class StreamBean(
    val allMan: List<AllMan>,
    val respHeader: RespHeader,
    val sigInfo: SigInfo,
    val termId: String,
)
