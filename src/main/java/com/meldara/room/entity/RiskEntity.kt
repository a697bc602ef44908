/*
 * Mutable logId and img strings, both non-null, so either can be reassigned after construction.
 */
package com.meldara.room.entity

data class RiskEntity(
    var logId: String,
    var img: String
)
