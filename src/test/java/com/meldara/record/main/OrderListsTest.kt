/*
 * Robolectric tests of the home screen's order tabs against a StubServer logged in through
 * HomeSession. Each test builds HomeActivity, marks it online, and polls with waitFor until the
 * tabs' adapters hold rows, then compares them with the drIds the server lists for each tab's
 * status. Paging is driven by real touch drags on the SmartRefreshLayout. Failures are produced by
 * pointing AppConfig.BASEURL at a port nothing listens on or by stopping the server.
 */
package com.meldara.record.main

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.meldara.common.AppConfig
import com.meldara.common.Const
import com.meldara.record.R
import com.meldara.record.entity.MessageBean
import com.meldara.record.main.activity.HomeActivity
import com.meldara.record.main.fragment.AllTaskFragment
import com.meldara.record.main.fragment.FinishFragment
import com.meldara.record.main.fragment.ReadyRecordFragment
import com.meldara.record.main.fragment.ReadyUploadFragment
import com.meldara.record.main.fragment.TaskFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OrderListsTest {
    /**
     * Nullable so tearDown can skip it when a test has already stopped and cleared the session.
     */
    private var session: HomeSession? = null

    /** Each tab's status filter on the server and the row type it shows. */
    private val tabs = listOf(
        Triple(ReadyRecordFragment::class.java, 1, 0),
        Triple(ReadyUploadFragment::class.java, 2, 1),
        Triple(TaskFragment::class.java, 3, 3),
        Triple(FinishFragment::class.java, 4, 3),
        Triple(AllTaskFragment::class.java, 0, -1),
    )

    @After
    fun tearDown() {
        session?.stop()
    }

    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get().online()

    @Test
    fun eachTabShowsTheOrdersOfItsStatusFromTheServer() {
        val session = HomeSession().also { session = it }
        val home = home()
        // All five tabs load on creation, so the wait covers all of them before any comparison.
        waitFor { tabs.all { home.page(it.first).rows().isNotEmpty() } }
        for ((type, status, rowType) in tabs) {
            val rows = home.page(type).rows()
            // Order matters: the list must match the server's first page of ten, drId for drId.
            assertEquals(type.simpleName, session.drIds(status), rows.map { it.data.drId })
            if (rowType >= 0) assertEquals(type.simpleName, setOf(rowType), rows.map { it.itemType }.toSet())
        }
        // all orders: 2, 5, 6 show as done rows, 1 as upload rows, others as record rows
        for (row in home.page(AllTaskFragment::class.java).rows()) {
            // Status decides the row type: an order in ORDER_STATUS_UPLOADING must be an upload
            // row (1), any status outside the four named constants a record row (0).
            val expected = when (row.data.status) { Const.ORDER_STATU_QUALITY, Const.ORDER_STATUS_PASS, Const.ORDER_STATUS_CLOSED -> 3; Const.ORDER_STATUS_UPLOADING -> 1; else -> 0 }
            assertEquals(expected, row.itemType)
        }
    }

    /** A finger's drag over the view, from near its top (dy > 0) or its bottom (dy < 0), as a user pulls. */
    private fun drag(view: View, dy: Float) {
        // Starting 10 px inside the edge lets the whole drag travel across the view in the pull
        // direction.
        val y = if (dy > 0) 10f else view.height - 10f
        val down = SystemClock.uptimeMillis()
        // Eleven evenly spaced points: for dy = -8000 on a 500 px tall view they run from 490 down
        // to -7510 in steps of 800.
        val points = (0..10).map { y + dy * it / 10 }
        // Every event shares the down time, making them one gesture; each is recycled after
        // dispatch.
        fun send(action: Int, at: Float) = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, view.width / 2f, at, 0).also { view.dispatchTouchEvent(it) }.recycle()
        send(MotionEvent.ACTION_DOWN, points.first())
        points.drop(1).forEach { send(MotionEvent.ACTION_MOVE, it) }
        send(MotionEvent.ACTION_UP, points.last())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))   // the lists wait 2 s, the header closes 1 s later
    }

    @Test
    fun dragsLoadMoreAtTheEndAndRefreshFromPageOneAsARefreshEventDoes() {
        session = HomeSession()
        val page = home().page(AllTaskFragment::class.java)
        val refresh = page.requireView().findViewById<SmartRefreshLayout>(R.id.iv_refresh)
        // The first page holds ten rows, the page size the list asks for.
        waitFor { page.rows().size == 10 }

        drag(refresh, -8000f)   // scrolls the list to its end and pulls up there
        waitFor { page.rows().size == 15 }
        // Fifteen distinct drIds shows the second page appended new orders rather than repeating
        // page one.
        assertEquals(15, page.rows().map { it.data.drId }.distinct().size)
        drag(refresh, 8000f)    // scrolls the list back to its top and pulls down there
        // Pulling down reloads from page one, replacing the fifteen rows with the first ten.
        waitFor { page.rows().size == 10 }
        assertEquals(session!!.drIds(0), page.rows().map { it.data.drId })

        drag(refresh, -8000f)
        waitFor { page.rows().size == 15 }
        // The same reset, triggered by a refresh message on EventBus instead of a drag.
        EventBus.getDefault().post(MessageBean(1, "refresh"))
        waitFor { page.rows().size == 10 }
        // Waits a little longer and drains the looper so a reply still in flight would show before
        // the final comparison.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(session!!.drIds(0), page.rows().map { it.data.drId })
    }

    @Test
    fun aLoadMoreThatFailsIsAskedForAgainByTheNextOne() {
        session = HomeSession()
        val page = home().page(AllTaskFragment::class.java)
        val refresh = page.requireView().findViewById<SmartRefreshLayout>(R.id.iv_refresh)
        waitFor { page.rows().size == 10 }
        // Baseline count, so the wait below reacts only to a toast from the failed page.
        val toasts = ShadowToast.shownToastCount()
        AppConfig.BASEURL = "http://127.0.0.1:1/"   // nothing answers there: page 2 fails
        drag(refresh, -8000f)
        waitFor { ShadowToast.shownToastCount() > toasts }
        // Back to the live server; fifteen rows after the next drag means the page that failed was
        // asked for again.
        AppConfig.BASEURL = session!!.server.baseUrl()
        drag(refresh, -8000f)
        waitFor { page.rows().size == 15 }
    }

    @Test
    fun anEmptyListAndANetworkErrorShowTheirPanels() {
        // This ID belongs to an agent with no orders, so every tab should show its empty panel and
        // hide the list.
        session = HomeSession("440305198808081234")   // an agent with no orders
        var home = home()
        waitFor { tabs.all { home.page(it.first).requireView().findViewById<View>(R.id.ll_empty).visibility == View.VISIBLE } }
        for ((type) in tabs) {
            assertEquals(View.GONE, home.page(type).requireView().findViewById<View>(R.id.rv).visibility)
        }

        // Clearing session keeps tearDown from stopping the server twice.
        session!!.stop()
        session = null
        // A fresh home screen fetches against the stopped server, so every tab should show the
        // network-error panel.
        home = home()
        waitFor { tabs.all { home.page(it.first).requireView().findViewById<View>(R.id.ll_error_net).visibility == View.VISIBLE } }
        assertEquals("网络连接失败", home.page(TaskFragment::class.java).requireView().findViewById<TextView>(R.id.tv_message).text.toString())
    }
}
