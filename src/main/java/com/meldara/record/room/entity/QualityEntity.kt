/*
 * Pairs a SubsegmentResult with an itemType so a multi-item adapter can pick each row's view type.
 */
package com.meldara.record.room.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.meldara.room.task.SubsegmentResult

class QualityEntity(override var itemType: Int, subsegmentResult: SubsegmentResult) : MultiItemEntity {
    var segment: SubsegmentResult = subsegmentResult
}
