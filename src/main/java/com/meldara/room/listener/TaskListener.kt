/*
 * Called when the current step, subsegment or segment changes and when the task completes. All
 * four methods must be implemented.
 */
package com.meldara.room.listener

import com.meldara.room.task.Segment
import com.meldara.room.task.Subsegment
import com.meldara.room.task.step.BaseStep

interface TaskListener {
    fun onStepChanged(step: BaseStep)

    fun onSubsegmentChanged(subsegment: Subsegment)

    fun onSegmentChanged(segment: Segment)

    fun onTaskCompleted()
}
