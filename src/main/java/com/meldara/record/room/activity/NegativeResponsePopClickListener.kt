/*
 * Handles the negative-response pop. Here id 1 dismisses the pop and runs the retry action, while
 * any other id dismisses it and cancels the recording.
 */
package com.meldara.record.room.activity

import com.meldara.record.view.pop.StopRecordPop

class NegativeResponsePopClickListener(val stopRecordPop: StopRecordPop,val retry: () -> Unit,val activity: LocalRecordActivity) : StopRecordPop.ViewClickListener {
    override fun onClick(rId: Int) {
        if (rId == 1){
            stopRecordPop.dismiss()
            retry.invoke()
        }else{
            stopRecordPop.dismiss()
            activity.cancelRecord()
        }
    }
}
