/*
 * Handles a StopRecordPop's buttons: rId 1 only closes the pop, while any other value also opens
 * CertificateActivity and finishes the given EnvironmentMonitorActivity.
 */
package com.meldara.record.room.activity

import android.content.Intent
import com.meldara.record.main.activity.CertificateActivity
import com.meldara.record.view.pop.StopRecordPop

class IdCardExpiredClickListener(
    private val stopRecordPop: StopRecordPop,
    private val activity: EnvironmentMonitorActivity
) : StopRecordPop.ViewClickListener {
    override fun onClick(rId: Int) {
        if (rId == 1) {
            stopRecordPop.dismiss()
        } else {
            stopRecordPop.dismiss()
            activity.startActivity(Intent(activity, CertificateActivity::class.java))
            activity.finish()
        }
    }
}
