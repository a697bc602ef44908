/*
 * Tests the recording history list and how the open screens react to a refresh event. AfterSession
 * creates recordings of an order and opens screens with the drId and taskId extras their callers
 * pass. The first test follows the order detail's status row into the history, then pages it with
 * load-more and refresh and opens a row's detail. The second records again while the report,
 * detail and history screens are open. It posts the refresh event and checks that the first
 * recording loses its upload and record-again buttons.
 */
package com.meldara.record.room

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meldara.record.R
import com.meldara.record.entity.MessageBean
import com.meldara.record.main.activity.RecordDetailActivity
import com.meldara.record.main.adapter.OrderInfoAdapter
import com.meldara.record.main.tap
import com.meldara.record.main.waitFor
import com.meldara.record.room.activity.HistoryActivity
import com.meldara.record.room.activity.QualityReportActivity
import com.meldara.record.room.activity.WaitingUploadActivity
import com.meldara.record.room.adapter.HistoryAdapter
import com.meldara.record.room.adapter.ReportAdapter
import com.meldara.record.room.entity.Recording
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    /**
     * JUnit creates a new instance per test, so each test gets its own session; tearDown destroys
     * the screens it opened so EventBus drops them.
     */
    private val session = AfterSession()

    @After
    fun tearDown() = session.stop()

    /**
     * Reads the adapter's data list directly.
     */
    private fun HistoryActivity.rows(): List<Recording> = (findViewById<RecyclerView>(R.id.rv_history).adapter as HistoryAdapter).data

    /**
     * The gesture runs on the refresh layout, e.g. autoLoadMore or autoRefresh.
     */
    private fun HistoryActivity.refresh(gesture: SmartRefreshLayout.() -> Unit) {
        findViewById<SmartRefreshLayout>(R.id.smart_refresh).gesture()
        // the screen waits two seconds before it asks
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @Test
    fun theHistoryPagesTheRecordingsAndARowOpensItsDetail() {
        // Eleven recordings, one more than the first page of ten, so loading more adds exactly one
        // row.
        val recorded = (1..11).map { session.record(1015) }
        // the order detail's status row opens the order's recordings
        val order = session.open(RecordDetailActivity::class.java, 1015)
        val orderRows = order.findViewById<RecyclerView>(R.id.rv_order)
        // The order info list has four rows once loaded; the row at position 2 opens the history.
        waitFor { (orderRows.adapter as OrderInfoAdapter).data.size == 4 }
        tap(orderRows.findViewHolderForAdapterPosition(2)!!.itemView.findViewById(R.id.rl_container))
        val opened = shadowOf(order).nextStartedActivity
        assertEquals(HistoryActivity::class.java.name, opened.component!!.className)
        // Opened with the drId from the started intent, so the detail screen must pass it.
        val history = session.open(HistoryActivity::class.java, opened.getIntExtra("drId", 0))
        waitFor { history.rows().size == 10 }
        // newest first
        assertEquals(recorded.last().taskId, history.rows()[0].taskId)
        // Load-more appends the eleventh row; the refresh below reloads only the first page, back
        // to 10.
        history.refresh { autoLoadMore() }
        waitFor { history.rows().size == 11 }
        history.refresh { autoRefresh() }
        waitFor { history.rows().size == 10 }

        val rv = history.findViewById<RecyclerView>(R.id.rv_history)
        // Position 0 is the newest recording.
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("现场录制-首次录制", row.findViewById<TextView>(R.id.tv_record_name).text.toString())
        assertEquals("AI质检", row.findViewById<TextView>(R.id.tv_member).text.toString())
        tap(row.findViewById(R.id.rl_container))
        val intent = shadowOf(history).nextStartedActivity
        // A row opens WaitingUploadActivity with its order's drId and its own taskId.
        assertEquals(WaitingUploadActivity::class.java.name, intent.component!!.className)
        assertEquals(1015, intent.getIntExtra("drId", 0))
        assertEquals(recorded.last().taskId, intent.getIntExtra("taskId", 0))
    }

    @Test
    fun aRefreshEventReloadsTheReportTheDetailAndTheHistory() {
        val first = session.record(1015)
        val report = session.open(QualityReportActivity::class.java, first.drId, first.taskId)
        val detail = session.open(WaitingUploadActivity::class.java, first.drId, first.taskId)
        val history = session.open(HistoryActivity::class.java, first.drId)
        // Waits until the history has loaded and the detail shows its state text.
        waitFor { history.rows().size == 1 && detail.findViewById<TextView>(R.id.tv_state).text == "待上传" }
        waitFor { (report.findViewById<RecyclerView>(R.id.rv_quality).adapter as ReportAdapter).data.isNotEmpty() }
        // While this recording is still the order's last task, both screens offer an upload.
        assertEquals(View.VISIBLE, report.findViewById<View>(R.id.upload_video).visibility)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.tv_upload).visibility)

        // recorded again elsewhere: the first recording is no longer the last task
        session.record(1015)
        // The screens are not reloaded by hand; only the posted refresh event reaches them.
        EventBus.getDefault().post(MessageBean(1, "refresh"))
        // The history picks up the second recording.
        waitFor { history.rows().size == 2 }
        // The first recording is no longer the last task, so the upload buttons go away.
        waitFor { detail.findViewById<View>(R.id.tv_upload).visibility == View.GONE }
        waitFor { report.findViewById<View>(R.id.upload_video).visibility == View.GONE }
        // The record-again buttons are hidden as well.
        assertEquals(View.GONE, report.findViewById<View>(R.id.record_again).visibility)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tv_record).visibility)
    }
}
