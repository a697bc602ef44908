package com.meldara.record.room.activity

import com.meldara.common.utils.log.LogUtil

import java.util.TimerTask

internal class CountDownTask(private val activity: RemoteRecordActivity) : TimerTask() {
    private fun confirmText(activity: RemoteRecordActivity): String {
        // Only the end and AI types get the "结束" wording; every other type gets "终止".
        return if (activity.mStopEventType == activity.EVENT_TYPE_AI || activity.mStopEventType == activity.EVENT_TYPE_END) {
            "掉线时间过长，请点击结束录制"
        } else {
            "掉线时间过长，请点击终止录制"
        }
    }

    override fun run() {
        LogUtil.d("onStreamChangedInRecording,mCountTime = ${activity.mCountTime}")
        // Post-decrement: localCountTime holds the value before the tick, and the label shows the
        // value after it. With mCountTime 3, local is 3 and the label reads "继续录制(2s)".
        val localCountTime: Int = activity.mCountTime--
        if (localCountTime > 1) {
            activity.mStreamDialogPop?.setConfirmText("继续录制(" + activity.mCountTime + "s)")
            activity.mStreamDialogPop?.setConfirmTextType(1)
        } else {
            // Reached when local is 1 or less, so mCountTime is then 0 or below. The stream type
            // switches to OUT_TIME, which StreamRecordingClickListener acts on.
            activity.changeStreamType(activity.OUT_TIME)
            activity.mStreamDialogPop?.setConfirmText(
                confirmText(
                    activity
                )
            )
            activity.mStreamDialogPop?.setConfirmTextType(2)
            activity.unregisterReceiver()
        }
    }
}
