/*
 * Handles the kick-offline pop. Id 1 dismisses it, and any other id also cancels the recording
 * after the dismiss.
 */
package com.meldara.record.room.activity

import com.meldara.record.view.pop.StopRecordPop

class KickOffClickListener(
    val kickOffLinePop: StopRecordPop,
    val activity: LocalRecordActivity
): StopRecordPop.ViewClickListener{
    override fun onClick(rId: Int) {
        if (rId == 1){
            kickOffLinePop.dismiss()
        }else{
            kickOffLinePop.dismiss()
            activity.cancelRecord()
        }
    }
}
