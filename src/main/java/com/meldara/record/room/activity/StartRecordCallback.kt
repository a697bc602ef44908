/*
 * Handles the result of a start-recording request: on success it sets the activity up for
 * recording, otherwise it shows the returned message.
 */
package com.meldara.record.room.activity

import com.meldara.common.utils.ToastUtils

/**
 * @method 开始录音回调
 */
class StartRecordCallback(private val activity:LocalRecordActivity) : (Int, String) -> Unit {

    override fun invoke(status: Int,msg:String) {
        // Any nonzero status only shows a toast, leaving monitoring and the start time unset.
        if(status == 0){
            activity.sendMessage(288)
            activity.initMonitor()
            activity.mRecordRoom.setStartTime()
            activity.setRecordView()
        }else{
            ToastUtils.showToast(activity,msg)
        }

    }

}
