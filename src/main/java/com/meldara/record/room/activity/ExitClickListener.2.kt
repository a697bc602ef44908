package com.meldara.record.room.activity

import com.meldara.record.view.pop.StopRecordPop

internal class ExitClickListener(
    private val abortionRecordPop: StopRecordPop,
    private val end: () -> Unit
) : StopRecordPop.ViewClickListener {
    /**
     * Button id 1 only closes the dialog; any other id closes it and then runs end.
     */
    override fun onClick(rId: Int) {
        if (rId == 1) {
            abortionRecordPop.dismiss()
        } else {
            abortionRecordPop.dismiss()
            end.invoke()
        }
    }
}
