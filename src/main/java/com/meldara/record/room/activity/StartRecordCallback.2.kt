package com.meldara.record.room.activity

import com.meldara.common.utils.ToastUtils

/**
 * @param code 返回状态码
 * @param msg Error Message
 */
internal class StartRecordCallback(private val activity: RemoteRecordActivity) : (Int, String) -> Unit  {
    /**
     * A code of 0 is treated as success. Any other code only shows msg as a toast.
     */
    override fun invoke(code: Int, msg: String) {
        if (code == 0) {
            activity.sendMessage(288)
            activity.initMonitor()
            activity.mRecordRoom.setStartTime()
            activity.setRecordView()
        } else {
            ToastUtils.showToast(activity, msg)
        }
        // Runs on both outcomes, so the loading animation never stays up after this callback.
        activity.mLottieAnima.dismiss()
    }
}
