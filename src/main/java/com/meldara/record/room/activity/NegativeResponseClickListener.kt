/*
 * Handles the negative-response dialog. Id 1 dismisses it and runs the retry callback, and any
 * other id dismisses it and cancels the recording.
 */
package com.meldara.record.room.activity

import com.meldara.record.view.pop.StopRecordPop

internal class NegativeResponseClickListener(
    private val negativeResponseDiaglog: StopRecordPop,
    private val retry: () -> Unit,
    private val activity: RemoteRecordActivity
) : StopRecordPop.ViewClickListener {
    override fun onClick(rId: Int) {
        if (rId == 1) { // 重试
            negativeResponseDiaglog.dismiss()
            retry.invoke()
        } else {
            //取消录制
            negativeResponseDiaglog.dismiss()
            activity.cancelRecord()
        }
        // Cleared on both paths, after retry has already run.
        activity.hasNegativeResponseDiaglog = false
    }
}
