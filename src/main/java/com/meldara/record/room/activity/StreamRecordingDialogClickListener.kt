/*
 * Handles the stream dialog's click by the activity's current stream type and ignores the button
 * id. RESTART dismisses the pop, resumes the room and resets the type to DEFAULT. OUT_TIME ends or
 * cancels the recording by stop event type. TIMEING and DEFAULT do nothing.
 */
package com.meldara.record.room.activity

import com.meldara.record.view.pop.StopRecordPop
import com.meldara.room.log.Logger
import com.meldara.room.task.AiQcInfo

class StreamRecordingDialogClickListener(val activity: LocalRecordActivity, val exceptionPop: StopRecordPop, val msg: String) : StopRecordPop.ViewClickListener {
    override fun onClick(rId: Int) {
        if (activity.mStreamType == activity.RESTART){
            exceptionPop.dismiss()
            activity.mRecordRoom.dispatchResume()
            activity.changeStreamType(activity.DEFAULT)
        }
        else if (activity.mStreamType == activity.OUT_TIME){
            // Only END force-stops the room, with the stream-leave interrupt, before submitting.
            // AI submits directly, and only the cancel path dismisses the pop.
            if (activity.mStopEventType == activity.EVENT_TYPE_END){//【录制结束】
                activity.mLottieAnima.show()
                Logger.singleInstance().e("【视频录制】录制结束::$msg")
                activity.mRecordRoom.forceStopWithInterrupt(AiQcInfo.TYPE_STREAM_LEAVE_IN_RECORDING)
                activity.submitRecordImmediately()
            }else if (activity.mStopEventType == activity.EVENT_TYPE_AI){
                activity.mLottieAnima.show()
                Logger.singleInstance().e("【视频录制】录制结束::$msg")
                activity.submitRecordImmediately()
            }else{
                Logger.singleInstance().e("【视频录制】录制取消::$msg")
                activity.cancelRecord()
                exceptionPop.dismiss()
            }
        }
        else if (activity.mStreamType == activity.TIMEING){
        }
        else if (activity.mStreamType == activity.DEFAULT){
        }
    }
}
