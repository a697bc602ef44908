/*
 * Three-level category path, each level stored as a numeric code plus its name.
 */
package com.meldara.record.room.entity

data class ProductCategory(
    val firstLevel: Int,
    val firstLevelName: String,
    val secondLevel: Int,
    val secondLevelName: String,
    val thirdLevel: Int,
    val thirdLevelName: String
)
