/*
 * Checks the quality report screen against an AfterSession: one test submits a fresh recording
 * through session.record, the others open seeded drId and taskId pairs. Each test opens
 * QualityReportActivity, waits until the report's adapter holds rows, and only then reads the
 * header's texts and images or the two buttons. Nothing on the screen is checked before its rows
 * arrive. Uploads and re-recording are also followed to their effects, on the session's stored
 * video and server detail or on the next started activity. The session is a field, so each test
 * gets its own, and tearDown stops it.
 */
package com.meldara.record.room

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meldara.record.R
import com.meldara.record.main.tap
import com.meldara.record.main.waitFor
import com.meldara.record.room.activity.EnvironmentMonitorActivity
import com.meldara.record.room.activity.QualityReportActivity
import com.meldara.record.room.adapter.ReportAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class QualityReportTest {
    private val session = AfterSession()

    @After
    fun tearDown() = session.stop()

    /**
     * The adapter's data is the only readiness signal: every test waits for it to be non-empty
     * before it asserts.
     */
    private fun QualityReportActivity.rows() = (findViewById<RecyclerView>(R.id.rv_quality).adapter as ReportAdapter).data
    private fun QualityReportActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Only VISIBLE counts as shown, so INVISIBLE and GONE both read as hidden.
     */
    private fun QualityReportActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun theReportOfASubmittedRecordingListsItsPartsAndUploadsTheVideo() {
        // submitted with no step reported: every part failed
        val rec = session.record(1015)
        val report = session.open(QualityReportActivity::class.java, rec.drId, rec.taskId)
        waitFor { report.rows().isNotEmpty() }
        val qc = session.detail(rec.drId, rec.taskId).getAsJsonArray("qcInfoList").map { it.asJsonObject }
        // One row per segment plus one per process in it: two segments with 3 and 2 processes give
        // (1+3)+(1+2) = 7 rows.
        assertEquals(qc.sumOf { 1 + it.getAsJsonArray("procList").size() }, report.rows().size)
        // A segment row's name joins index and name with "、", so index 1 and name N read "1、N".
        assertEquals("${qc[0].get("mainProcIdx").asInt}、${qc[0].get("mainProcName").asString}", report.rows()[0].segment.procName)
        assertEquals(report.getString(R.string.c0079), report.text(R.id.tv_result))
        assertEquals(R.mipmap.icon_fail_all, report.findViewById<ImageView>(R.id.image_state).shownResId)

        tap(report.findViewById(R.id.upload_video))
        // The upload counts as done once this phone no longer keeps a saved video for the drId;
        // the server's status then reads 2.
        waitFor { session.savedVideo(rec.drId).isEmpty() }
        assertEquals(2, session.detail(rec.drId, rec.taskId).getAsJsonObject("recording").get("status").asInt)
        // After the upload neither the upload button nor the record-again button may stay visible.
        waitFor { !report.shown(R.id.upload_video) && !report.shown(R.id.record_again) }
    }

    @Test
    fun theHeaderPassesWithoutIssuesAndOtherwiseShowsTheShareOfFailedParts() {
        // seed 5001: no issue
        val pass = session.open(QualityReportActivity::class.java, 1006, 5001)
        waitFor { pass.rows().isNotEmpty() }
        assertEquals(pass.getString(R.string.c0074), pass.text(R.id.tv_result))
        assertEquals(R.mipmap.icon_pass, pass.findViewById<ImageView>(R.id.image_state).shownResId)
        assertEquals(R.mipmap.bg_sucess, pass.findViewById<ImageView>(R.id.bg_state).shownResId)
        assertEquals(false, pass.shown(R.id.tv_error))
        // seed 5002: one failed part of several
        val fail = session.open(QualityReportActivity::class.java, 1007, 5002)
        waitFor { fail.rows().isNotEmpty() }
        assertEquals(fail.getString(R.string.c0079), fail.text(R.id.tv_result))
        assertEquals(R.mipmap.icon_fail_6, fail.findViewById<ImageView>(R.id.image_state).shownResId)
        assertEquals(R.mipmap.bg_fail, fail.findViewById<ImageView>(R.id.bg_state).shownResId)
        assertEquals(fail.getString(R.string.c0078, 1), fail.text(R.id.tv_error))
    }

    @Test
    fun buttonsFollowTheStatusOnTheLastTaskOnly() {
        // drId, taskId -> re-record text (null: hidden), upload shown
        val cases = listOf(
            Triple(1006, 5001, null to true),                  // 1 to upload
            Triple(1010, 5005, R.string.c00170 to false),      // 3 rejected, re-record
            Triple(1011, 5006, R.string.c0084 to false),       // 4 rejected, supplement
            Triple(1013, 5009, null to false),                 // 5 done
            Triple(1012, 5007, null to false))                 // 3, but not the last task
        // Each case opens its own report and waits for its rows before checking the buttons.
        for ((drId, taskId, expected) in cases) {
            val report = session.open(QualityReportActivity::class.java, drId, taskId)
            waitFor { report.rows().isNotEmpty() }
            val (recordText, upload) = expected
            // Record-again is expected wherever a text is given, and also for drId 1006, whose
            // record-again text is left unchecked.
            val again = drId == 1006 || recordText != null
            assertEquals("$taskId", again, report.shown(R.id.record_again))
            assertEquals("$taskId", upload, report.shown(R.id.upload_video))
            recordText?.let { assertEquals(report.getString(it), report.text(R.id.record_again)) }
        }
    }

    @Test
    fun withoutASavedVideoUploadWarnsAndRecordingAgainAsksFirstThenOpensTheEnvironmentCheck() {
        // seed 5002: to upload, the order records locally only
        val report = session.open(QualityReportActivity::class.java, 1007, 5002)
        waitFor { report.rows().isNotEmpty() }
        // no video saved on this phone: the upload says so and leaves the screen usable
        tap(report.findViewById(R.id.upload_video))
        // The toast uses a custom view, so its text is read from tv_message inside that view.
        assertEquals("视频文件不存在了", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_message).text.toString())
        // No dialog at all (null) counts the same as one that is not showing.
        assertEquals(false, ShadowDialog.getLatestDialog()?.isShowing ?: false)

        tap(report.findViewById(R.id.record_again))
        // The first tap only asks: no activity is started until the dialog's stop_record button
        // confirms.
        assertEquals(null, shadowOf(report).nextStartedActivity)
        tap(report.findViewById(R.id.stop_record))
        val intent = shadowOf(report).nextStartedActivity
        assertEquals(EnvironmentMonitorActivity::class.java.name, intent.component!!.className)
        // The environment check receives record type 1, the drId, and the task type the session
        // holds as current for that order.
        assertEquals(1, intent.getIntExtra("record_type", 0))
        assertEquals(1007, intent.getIntExtra("drId", 0))
        assertEquals(session.currTaskType(1007), intent.getIntExtra("taskType", 0))
    }
}
