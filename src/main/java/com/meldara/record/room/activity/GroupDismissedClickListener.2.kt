package com.meldara.record.room.activity

import com.meldara.record.view.pop.StopRecordPop

/**
 * 课终止事件监听
 */
internal class GroupDismissedClickListener(
    private val kickOffLinePop: StopRecordPop,
    private val activity: RemoteRecordActivity
) : StopRecordPop.ViewClickListener {
    /**
     * Button id 1 only closes the dialog; any other id closes it and then cancels the recording.
     */
    override fun onClick(rId: Int) {
        if (rId == 1) {
            kickOffLinePop.dismiss()
        } else {
            kickOffLinePop.dismiss()
            activity.cancelRecord()
        }
    }
}
