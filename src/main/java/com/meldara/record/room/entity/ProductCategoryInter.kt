/*
 * Same six fields as ProductCategory, but a distinct type, so neither can replace the other.
 */
package com.meldara.record.room.entity

data class ProductCategoryInter(
    val firstLevel: Int,
    val firstLevelName: String,
    val secondLevel: Int,
    val secondLevelName: String,
    val thirdLevel: Int,
    val thirdLevelName: String
)
