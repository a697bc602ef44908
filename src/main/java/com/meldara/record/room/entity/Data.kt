/*
 * Holder whose itemName, roomUrl and roomUrlMsg are var, so reassigning any of them changes equals
 * and hashCode.
 */
package com.meldara.record.room.entity

data class Data(
    val allMan: List<AllMan>,
    val remoteType: Int,
    val respHeader: RespHeader,
    val refreshType: Int,
    val roomId: Int,
    var itemName: String,
    var roomUrl: String,
    var roomUrlMsg: String
)
