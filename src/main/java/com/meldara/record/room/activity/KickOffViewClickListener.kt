/*
 * Reacts to the kick-off dialog. Id 1 just dismisses it, and any other id dismisses it and cancels
 * the recording.
 */
package com.meldara.record.room.activity

import com.meldara.record.view.pop.StopRecordPop

/**
 * 弹框在点击时才取得，可在监听创建之后再赋值
 */
internal class KickOffViewClickListener(
    private val kickOffLinePop: () -> StopRecordPop,
    private val activity: RemoteRecordActivity
) : StopRecordPop.ViewClickListener {
    override fun onClick(rId: Int) {
        if (rId == 1) {
            kickOffLinePop().dismiss()
        } else { //取消录制
            kickOffLinePop().dismiss()
            activity.cancelRecord()
        }
    }
}
