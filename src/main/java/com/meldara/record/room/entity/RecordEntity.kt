/*
 * Subclass of BaseBean with DataEntity as its type argument; it declares no members of its own.
 */
package com.meldara.record.room.entity

import com.meldara.network.BaseBean

class RecordEntity : BaseBean<DataEntity>() {
}
