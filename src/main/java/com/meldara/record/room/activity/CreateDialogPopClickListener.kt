/*
 * Handles the exception dialog's buttons according to the activity's stop event type. Button id 1
 * only dismisses the pop. Any other id ends or cancels the recording and then dismisses it.
 */
package com.meldara.record.room.activity

import com.meldara.record.view.pop.StopRecordPop
import com.meldara.room.log.Logger
import com.meldara.room.task.AiQcInfo

class CreateDialogPopClickListener(val exceptionPop: StopRecordPop, val activity: LocalRecordActivity, val msg: String) : StopRecordPop.ViewClickListener {
    override fun onClick(rId: Int) {
        if (rId == 1){
            exceptionPop.dismiss()
        }else{
            // END shows the loading animation and force-stops the room with a telephone interrupt
            // before submitting. AI submits without the force stop, and any other type cancels the
            // recording.
            if (activity.mStopEventType == activity.EVENT_TYPE_END){
                activity.mLottieAnima.show()
                Logger.singleInstance().e("【视频录制】录制结束::$msg")
                activity.mRecordRoom.forceStopWithInterrupt(AiQcInfo.TYPE_TELEPHONE_INTERRUPT)
                activity.submitRecordImmediately()
            }
            else if (activity.mStopEventType == activity.EVENT_TYPE_AI){
                activity.mLottieAnima.show()
                Logger.singleInstance().e("【视频录制】录制结束::$msg")
                activity.submitRecordImmediately()
            }else{
                Logger.singleInstance().e("【视频录制】录制取消::$msg")
                activity.cancelRecord()
            }
            exceptionPop.dismiss()
        }
    }
}
