/*
 * Handles the stop-recording dialog's buttons. Id 1 only closes the dialog. Any other id reads the
 * activity's stop event type to either submit or cancel the recording, then closes the dialog.
 */
package com.meldara.record.room.activity

import com.meldara.record.view.pop.StopRecordPop
import com.meldara.room.log.Logger
import com.meldara.room.task.AiQcInfo

/**
 * 录制结束弹框按钮监听
 */
internal class CreateDialogPopListener(
    private val exceptionPop: StopRecordPop,
    private val activity: RemoteRecordActivity,
    private val content: String
) :
    StopRecordPop.ViewClickListener { //结束录制
    override fun onClick(rId: Int) {
        if (rId == 1) {
            exceptionPop.dismiss()
        } else {
            // END first forces the record room to stop with the telephone-interrupt reason and
            // then submits, while AI submits without that stop call.
            if (activity.mStopEventType == activity.EVENT_TYPE_END) {
                activity.mLottieAnima.show()
                activity.mRecordRoom.forceStopWithInterrupt(AiQcInfo.TYPE_TELEPHONE_INTERRUPT)
                Logger.singleInstance().e("【视频录制】录制结束::${content}")
                activity.submitRecordImmediately()
            } else if (activity.mStopEventType == activity.EVENT_TYPE_AI) { //AI录制，反馈结果处理
                activity.mLottieAnima.show()
                Logger.singleInstance().e("【视频录制】录制结束::${content}")
                activity.submitRecordImmediately()
            } else {
                Logger.singleInstance().e("【视频录制】录制取消::${content}")
                activity.cancelRecord()
            }
            exceptionPop.dismiss()
        }
    }
}
