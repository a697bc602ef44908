/*
 * Mutable holder for one shared user's type, name, state, phone and manId.
 */
package com.meldara.record.room.entity

data class ShareUser(
    var type: Int,
    var name: String,
    var state: Boolean,
    var phone: String,
    var manId: String
)
