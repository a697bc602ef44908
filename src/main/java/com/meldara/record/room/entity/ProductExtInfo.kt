/*
 * Holds a single string, nested in Product as its productExtInfo field.
 */
package com.meldara.record.room.entity

data class ProductExtInfo(
    val hesitationDesc: String
)
