/*
 * Handles the stream-exception dialog by the activity's current stream type, ignoring the clicked
 * id. RESTART dismisses the dialog, resumes the record room and sets the type back to DEFAULT.
 * OUT_TIME ends or cancels the recording, depending on the stop event type.
 */
package com.meldara.record.room.activity

import com.meldara.record.view.pop.StopRecordPop
import com.meldara.room.log.Logger
import com.meldara.room.task.AiQcInfo

internal class StreamRecordingClickListener(
    private val activity: RemoteRecordActivity,
    private val exceptionPop: StopRecordPop,
    private val msg: String
) : StopRecordPop.ViewClickListener {
    override fun onClick(rId: Int) {
        if (activity.mStreamType == activity.RESTART) {
            exceptionPop.dismiss()
            activity.mRecordRoom.dispatchResume()
            activity.changeStreamType(activity.DEFAULT)
        } else if (activity.mStreamType == activity.OUT_TIME) { //超时
            // On timeout, END stops the room with the stream-leave reason and then submits, AI
            // submits directly, and any other type cancels and dismisses.
            if (activity.mStopEventType == activity.EVENT_TYPE_END) {
                activity.mLottieAnima.show()
                Logger.singleInstance().e("【视频录制】录制结束::$msg")

                //通知sdk停止录制
                activity.mRecordRoom.forceStopWithInterrupt(AiQcInfo.TYPE_STREAM_LEAVE_IN_RECORDING)
                activity.submitRecordImmediately()
            } else if (activity.mStopEventType == activity.EVENT_TYPE_AI) { //AI录制，反馈结果处理
                activity.mLottieAnima.show()
                Logger.singleInstance().e("【视频录制】录制结束::$msg")
                activity.submitRecordImmediately()
            } else {
                Logger.singleInstance().e("【视频录制】录制取消::$msg")
                activity.cancelRecord()
                exceptionPop.dismiss()
            }
        } else if (activity.mStreamType == activity.TIMEING) { //定时器确认按钮
        } else if (activity.mStreamType == activity.DEFAULT) {
        }
    }
}
