/*
 * Handles the exception dialog's buttons. Id 1 keeps recording and any other id cancels it. Either
 * way the activity's exception-dialog flag is cleared.
 */
package com.meldara.record.room.activity

import com.meldara.record.view.pop.StopRecordPop

class ExceptionDialogClickListener(
    val exceptionPop: StopRecordPop,
    val activity: LocalRecordActivity
): StopRecordPop.ViewClickListener{
    override fun onClick(rId: Int) {
        if (rId == 1){//继续录制
            exceptionPop.dismiss()
        }else{//终止录制
            activity.cancelRecord()
            exceptionPop.dismiss()
        }
        activity.hasExceptionDialog = false
    }
}
