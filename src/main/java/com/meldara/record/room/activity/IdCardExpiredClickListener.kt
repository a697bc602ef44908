package com.meldara.record.room.activity

import android.content.Intent
import com.meldara.record.main.activity.CertificateActivity
import com.meldara.record.view.pop.StopRecordPop
import kotlin.jvm.internal.Ref

class IdCardExpiredClickListener(
    private val stopRecordPop: Ref.ObjectRef<StopRecordPop>,
    private val activity: EnvironmentMonitorActivity
) : StopRecordPop.ViewClickListener {
    /**
     * rId 1 only closes the pop; any other id also opens CertificateActivity and closes this
     * screen.
     */
    override fun onClick(rId: Int) {
        if (rId == 1) {
            stopRecordPop.element.dismiss()
        } else {
            stopRecordPop.element.dismiss()
            activity.startActivity(Intent(activity, CertificateActivity::class.java))
            activity.finish()
        }
    }
}
