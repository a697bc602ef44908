/*
 * A timer task that lowers the activity's mCountTime by one on each run and shows the seconds left
 * on the stream dialog's confirm button. Once the count runs out, it sets the stream type to
 * OUT_TIME and shows a final confirm text chosen by the stop event type. It then cancels the
 * stream timer, so no further runs happen.
 */
package com.meldara.record.room.activity

import com.meldara.common.utils.log.LogUtil
import com.meldara.record.view.pop.StopRecordPop
import java.util.TimerTask

class CountDownTask(val activity: LocalRecordActivity) : TimerTask(){
    override fun run() {
        LogUtil.d("onStreamChangedInRecording,mCountTime = ${activity.mCountTime}")
        // compares the value before the decrement
        if (activity.mCountTime-- > 1){
            activity.mStreamDialogPop?.let {
                it.setConfirmText("继续录制(${activity.mCountTime}s)")
                it.setConfirmTextType(StopRecordPop.ENABLED_1)
            }
        }else{
            activity.changeStreamType(activity.OUT_TIME)
            activity.mStreamDialogPop?.let {
                it.setConfirmText(getConfirmText())
                it.setConfirmTextType(StopRecordPop.ENABLED_2)
            }
            activity.cancelStreamTimer()
        }
    }
    private fun getConfirmText():String{
        if (activity.mStopEventType == activity.EVENT_TYPE_AI || activity.mStopEventType == activity.EVENT_TYPE_END){
            return "掉线时间过长，请点击结束录制"
        }else{
            return "掉线时间过长，请点击终止录制"
        }
    }
}
