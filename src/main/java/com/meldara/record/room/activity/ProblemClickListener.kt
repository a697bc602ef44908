/*
 * Handles the problem pop. Id 1 only dismisses it, and any other id dismisses it and then cancels
 * the recording.
 */
package com.meldara.record.room.activity

import com.meldara.record.view.pop.StopRecordPop

class ProblemClickListener(
    val problemPop: StopRecordPop,
    val activity: LocalRecordActivity
): StopRecordPop.ViewClickListener{
    override fun onClick(rId: Int) {
        if (rId == 1){
            problemPop.dismiss()
        }else{
            problemPop.dismiss()
            activity.cancelRecord()
        }
    }
}
