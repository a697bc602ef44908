/*
 * Immutable holder of two signature strings: trtcUserSig and trtcTermOwnerUserSig.
 */
package com.meldara.record.room.entity

data class SigInfo(
    val trtcUserSig: String,
    val trtcTermOwnerUserSig: String,
)
