/*
 * Handles clicks in the stop-recording popup: id 1 only closes the popup, and every other id also
 * cancels the recording after closing it.
 */
package com.meldara.record.room.activity

import com.meldara.record.view.pop.StopRecordPop

/**
 * 弹窗相关点击监听
 */
class TipsClickListener(
    private val stopRecordPop: StopRecordPop,
    private val activity: LocalRecordActivity
) :
    StopRecordPop.ViewClickListener {

    override fun onClick(rId: Int) {
        if (rId == 1) {
            stopRecordPop.dismiss()
        } else {
            stopRecordPop.dismiss()
            activity.cancelRecord()
        }
    }
}
