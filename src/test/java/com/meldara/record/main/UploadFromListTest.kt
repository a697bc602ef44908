/*
 * Drives the home screen's ready-to-upload list under Robolectric against the server that
 * HomeSession runs. The first test uses the server's room calls to record an order, writes a video
 * file and stores its path under the preference key the list reads. It then taps the row's upload
 * button and waits for four results: the path is cleared, the row leaves the list, progress
 * reaches 100, and the server returns the same bytes. The second test taps a row that has no saved
 * video and checks the label, the toast and the button. tearDown stops whichever session a test
 * created.
 */
package com.meldara.record.main

import android.view.View
import android.widget.TextView
import com.meldara.common.utils.SharePreferencesHelper
import com.meldara.record.R
import com.meldara.record.main.activity.HomeActivity
import com.meldara.record.main.fragment.ReadyUploadFragment
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UploadFromListTest {
    /**
     * Nullable so tearDown can stop it whether or not the test got as far as creating one.
     */
    private var session: HomeSession? = null

    @After
    fun tearDown() {
        session?.stop()
    }

    @Test
    fun aRecordedVideoIsUploadedToTheObjectStoreAndReported() {
        // also() keeps a non-null local for the test body and registers the same session for
        // tearDown.
        val session = HomeSession().also { session = it }
        // order 1006 recorded locally in a new room, as the recording screen leaves it
        val drId = 1006
        // The three calls follow the room's order: CreateRoom gives the roomId, then BeginRecord
        // and finishRecord with no steps leave it recorded.
        val roomId = session.post("/DRecord/CreateRoom", mapOf("drId" to drId, "remoteType" to 1, "taskType" to 1)).get("roomId").asInt
        session.post("/DRecord/BeginRecord", mapOf("roomId" to roomId))
        session.post("/DRecord/finishRecord", mapOf("roomId" to roomId, "stepInfo" to emptyList<Any>()))
        // 300 000 bytes whose values follow their index truncated to a byte, so the byte-for-byte
        // comparison at the end catches truncation or reordering.
        val video = File(session.app.filesDir, "video/$roomId.mp4").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(300_000) { it.toByte() }) }
        // The value is the roomId, the literal "room", then the absolute path, e.g.
        // "7room/…/video/7.mp4", under a key ending in the drId.
        SharePreferencesHelper.getInstance(session.app).syncPutString("drId_video_path$drId", "${roomId}room${video.path}")

        // Built only after the preference is written, so the list's first load already sees the
        // saved video.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val page = home.page(ReadyUploadFragment::class.java)
        waitFor { page.rows().any { it.data.drId == drId } }
        // The data object is held so its progress can still be read after the row has left the
        // list.
        val order = page.rows().first { it.data.drId == drId }.data
        tap(page.rowView(drId).findViewById<TextView>(R.id.tv_remote_record))
        // reported: the stored path is dropped and the refresh event reloads the lists, where the
        // order has left the upload tab
        waitFor { SharePreferencesHelper.getInstance(session.app).getString("drId_video_path$drId").isEmpty() }
        waitFor { page.rows().none { it.data.drId == drId } }
        assertEquals(100, order.progress)

        // The server serves the upload under /drecord/video followed by the device path, so the
        // absolute path is appended as it is.
        val url = session.server.baseUrl() + "/drecord/video" + video.path
        val held = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }
        assertArrayEquals(video.readBytes(), held)
        assertTrue(session.drIds(3).contains(drId))
    }

    @Test
    fun withoutARecordedVideoTheRowWarns() {
        // No recording and no saved path are prepared, so the first row has no video to upload.
        session = HomeSession()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val page = home.page(ReadyUploadFragment::class.java)
        waitFor { page.rows().isNotEmpty() }
        val row = page.rows().first().data
        val button = page.rowView(row.drId).findViewById<TextView>(R.id.tv_remote_record)
        tap(button)
        // The label is unchanged and the button stays visible, so the tap did not start an upload.
        assertEquals(home.getString(R.string.c00175), button.text.toString())
        // The toast uses a custom view, so its text is read from tv_message and not from the toast
        // itself.
        assertEquals("视频文件不存在了", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_message).text.toString())
        assertEquals(View.VISIBLE, button.visibility)
    }
}
