/*
 * Pairs a DrInf with a mutable itemType for multi-item list adapters.
 */
package com.meldara.record.room.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

class DrInfEntity(itemType: Int, drInf: DrInf) : MultiItemEntity {

    override var itemType: Int = itemType

    private var mDrInf: DrInf = drInf

    /**
     * Read-only accessor.
     */
    val data: DrInf
        get() = mDrInf
}
