// Stand-in for the BaseRecyclerViewAdapterHelper library: an item that names its view type.
package com.chad.library.adapter.base.entity

/**
 * Kotlin, not Java: the app's entities implement it with `override var itemType`, which cannot
 * override a Java getter. Java callers still see getItemType().
 */
interface MultiItemEntity {
    val itemType: Int
}
