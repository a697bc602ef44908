/*
 * Confirms an exit. Id 1 dismisses the pop, and any other id dismisses it and then runs the
 * supplied end action.
 */
package com.meldara.record.room.activity

import com.meldara.record.view.pop.StopRecordPop

class ExitClickListener(val abortionRecordPop: StopRecordPop,val end: () -> Unit) : StopRecordPop.ViewClickListener {
    override fun onClick(rId: Int) {
        if (rId == 1){
            abortionRecordPop.dismiss()
        }else{
            abortionRecordPop.dismiss()
            end.invoke()
        }
    }
}
