package com.meldara.record.room.activity

import com.meldara.record.view.pop.StopRecordPop

internal class ExceptionDialogClickListener(
    private val exceptionPop: StopRecordPop,
    private val activity: RemoteRecordActivity
) : StopRecordPop.ViewClickListener {
    override fun onClick(rId: Int) {
        if (rId == 1) {
            exceptionPop.dismiss()
        } else {
            //取消录制
            activity.cancelRecord()
            exceptionPop.dismiss()
        }
        // Cleared whichever button is pressed, so the flag never stays set once this dialog is
        // answered.
        activity.hasExceptionDialog = false
    }
}
