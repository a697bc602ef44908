package com.meldara.record.room.activity

import com.meldara.record.view.pop.StopRecordPop

internal class TipsClickListener(private val stopRecordPop: StopRecordPop, private val activity: RemoteRecordActivity) : StopRecordPop.ViewClickListener {
    /**
     * Button id 1 only closes the dialog; any other id closes it and then cancels the recording.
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
