/*
 * Robolectric test of the path from a ready-to-record row to the order detail and on to recording
 * setup. HomeSession logs in and seeds the preferences, and the home screen's row tap yields an
 * intent that is replayed into a fresh RecordDetailActivity. The detail's lists are compared with
 * the server's GetDRecordDetail reply, then both record buttons are checked for the extras they
 * pass on.
 */
package com.meldara.record.main

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meldara.common.Const
import com.meldara.record.R
import com.meldara.record.entity.OrderInfo
import com.meldara.record.main.activity.HomeActivity
import com.meldara.record.main.activity.RecordDetailActivity
import com.meldara.record.main.adapter.OrderInfoAdapter
import com.meldara.record.main.fragment.ReadyRecordFragment
import com.meldara.record.room.activity.EnvironmentMonitorActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecordDetailTest {
    private var session: HomeSession? = null

    @After
    fun tearDown() {
        session?.stop()
    }

    /**
     * Reads the rows an OrderInfoAdapter holds in the list with the given id.
     */
    private fun RecordDetailActivity.rows(id: Int): List<OrderInfo?> =
        (findViewById<RecyclerView>(id).adapter as OrderInfoAdapter).data

    @Test
    fun aRowOpensTheOrderDetailWhichStartsTheChosenRecording() {
        val session = HomeSession().also { session = it }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get().online()
        val page = home.page(ReadyRecordFragment::class.java)
        // The list loads from the network, so the wait polls until the adapter holds rows.
        waitFor { page.rows().isNotEmpty() }
        // an order to record that allows both ways
        val order = page.rows().map { it.data }.first { it.status == Const.ORDER_STATUS_RECORDING && it.remoteTypeList.containsAll(listOf(1, 2)) }
        tap(page.rowView(order.drId))
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(RecordDetailActivity::class.java.name, opened.component!!.className)

        // Building with the captured intent gives the detail screen the extras the row tap put in.
        val detail = Robolectric.buildActivity(RecordDetailActivity::class.java, opened).setup().get()
        waitFor { detail.rows(R.id.rv_order).isNotEmpty() }
        val server = session.post("/DRecord/GetDRecordDetail", mapOf("drId" to order.drId)).getAsJsonObject("drInfo")
        // Rows keyed by label, so the checks look values up by name rather than position.
        val orderRows = detail.rows(R.id.rv_order).associate { it!!.name to it.value }
        assertEquals(server.getAsJsonObject("product").get("productName").asString, orderRows["产品名称"])
        assertEquals("待录制", orderRows["双录状态"])
        assertEquals(server.getAsJsonObject("applicant").get("name").asString, detail.rows(R.id.rv_applicant)[0]!!.value)
        // Three rows per insured person: two insured would give six.
        assertEquals(server.getAsJsonArray("insured").size() * 3, detail.rows(R.id.rv_insured).size)
        assertEquals(server.getAsJsonObject("agent").get("name").asString, detail.rows(R.id.rv_channel)[0]!!.value)
        assertTrue(detail.findViewById<TextView>(R.id.tv_tips).text.isNotEmpty())

        // getIntExtra falls back to 0, so a missing extra fails these checks unless the expected
        // value is itself 0.
        for ((button, type) in listOf(R.id.tv_local_record to Const.RECORD_TYPE_LOCAL, R.id.tv_remote_record to Const.RECORD_TYPE_REMOTE)) {
            tap(detail.findViewById(button))
            val intent = shadowOf(detail).nextStartedActivity
            assertEquals(EnvironmentMonitorActivity::class.java.name, intent.component!!.className)
            assertEquals(type, intent.getIntExtra("record_type", 0))
            // Each intent must carry the order's current task type, id and product name alongside
            // the chosen recording type.
            assertEquals(order.currTaskType, intent.getIntExtra("taskType", 0))
            assertEquals(order.drId, intent.getIntExtra("drId", 0))
            assertEquals(order.productName, intent.getStringExtra("productName"))
        }
    }
}
