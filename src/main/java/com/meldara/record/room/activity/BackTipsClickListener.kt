/*
 * Routes the stop-record pop's clicks. Button id 1 only dismisses it, and any other id dismisses
 * it and then cancels the recording.
 */
package com.meldara.record.room.activity

import com.meldara.record.view.pop.StopRecordPop

class BackTipsClickListener(
    val stopRecordPop: StopRecordPop,
    val activity: LocalRecordActivity
): StopRecordPop.ViewClickListener{
    override fun onClick(rId: Int) {
        if (rId == 1){
            stopRecordPop.dismiss()
        }else{
            stopRecordPop.dismiss()
            activity.cancelRecord()
        }
    }
}
