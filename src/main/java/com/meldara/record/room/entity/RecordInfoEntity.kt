/*
 * Subclass of BaseBean with DataRecord as its type argument; it declares no members of its own.
 */
package com.meldara.record.room.entity

import com.meldara.network.BaseBean

class RecordInfoEntity : BaseBean<DataRecord>() {}
