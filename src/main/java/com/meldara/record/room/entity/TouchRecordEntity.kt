/*
 * Specializes BaseBean with TouchRecordEntityBean as its payload type and adds no members.
 */
package com.meldara.record.room.entity

import com.meldara.network.BaseBean

class TouchRecordEntity : BaseBean<TouchRecordEntityBean>()
