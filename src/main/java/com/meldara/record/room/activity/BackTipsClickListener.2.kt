package com.meldara.record.room.activity

import com.meldara.record.view.pop.StopRecordPop

internal class BackTipsClickListener(
    private val stopRecordPop: StopRecordPop,
    private val activity: RemoteRecordActivity
) : StopRecordPop.ViewClickListener {
    /**
     * Button id 1 only closes the dialog; any other id also cancels the recording.
     */
    override fun onClick(rId: Int) {
        if (rId == 1) {
            stopRecordPop.dismiss()
        } else {
            stopRecordPop.dismiss()
            activity.cancelRecord()
        }
    }
}
