/*
 * Immutable value holder for one product: ids, names, two three-level category objects, one
 * extra-info object and a version number.
 */
package com.meldara.record.room.entity

data class Product(
    val itemId: Int,
    val itemName: String,
    val productCategory: ProductCategory,
    val productCategoryInter: ProductCategoryInter,
    val productDuraType: Int,
    val productExtInfo: ProductExtInfo,
    val productId: Int,
    val productName: String,
    val productRecordName: String,
    val versionId: Int
)
