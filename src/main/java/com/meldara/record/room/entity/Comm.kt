/*
 * Immutable holder of nine fields, where remoteTypeList carries several Int codes alongside the
 * single remoteType.
 */
package com.meldara.record.room.entity

data class Comm(
    val buyId: Int,
    val buyStatus: Int,
    val owner: String,
    val platform: Int,
    val policySn: String,
    val policyType: Int,
    val remoteType: Int,
    val remoteTypeList: List<Int>,
    val underwriteTime: Int
)
