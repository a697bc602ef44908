/*
 * Opens the waiting-upload detail screen for recorded orders and checks what it shows and what it
 * starts. session hands out records, opens the activity for a drId and taskId pair, and reports
 * which videos are saved on the phone; tearDown stops it after every test. tap and waitFor come
 * from the main test package. The first test plays the local video, uploads it and follows the
 * title bar to the history screen. The second walks several orders and their task statuses, and
 * the third checks the intent that a re-record choice starts.
 */
package com.meldara.record.room

import android.app.Dialog
import android.media.MediaPlayer
import android.view.View
import android.widget.TextView
import com.meldara.record.R
import com.meldara.record.main.tap
import com.meldara.record.main.waitFor
import com.meldara.record.room.activity.EnvironmentMonitorActivity
import com.meldara.record.room.activity.HistoryActivity
import com.meldara.record.room.activity.WaitingUploadActivity
import com.meldara.record.view.TitleBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import xyz.doikki.videocontroller.component.PrepareView
import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.player.VideoView

@RunWith(RobolectricTestRunner::class)
class WaitingUploadTest {
    /**
     * A new session for each test, because JUnit creates a fresh instance of the class per test
     * method.
     */
    private val session = AfterSession()

    @After
    fun tearDown() = session.stop()

    private fun WaitingUploadActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * shown is true only for VISIBLE, so INVISIBLE and GONE both count as hidden.
     */
    private fun WaitingUploadActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** The android.media.MediaPlayer the video view plays with (DKPlayer's AndroidMediaPlayer holds it). */
    private fun VideoView.mediaPlayer(): MediaPlayer {
        // Two reflective reads: the mMediaPlayer field declared on BaseVideoView gives DKPlayer's
        // player object, and a field of the same name on that object's runtime class gives the
        // platform player. getDeclaredField searches only the exact class it is called on.
        val player = BaseVideoView::class.java.getDeclaredField("mMediaPlayer").apply { isAccessible = true }.get(this)
        return player.javaClass.getDeclaredField("mMediaPlayer").apply { isAccessible = true }.get(player) as MediaPlayer
    }

    @Test
    fun theDetailPlaysTheLocalVideoUploadsItAndOpensTheHistory() {
        // Any data source the shadow MediaPlayer opens reports 5000 ms with no preparation delay,
        // so no path needs registering first.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5000, 0) }
        val rec = session.record(1015)
        val detail = session.open(WaitingUploadActivity::class.java, rec.drId, rec.taskId)
        // The detail fills in after open returns, so each check waits for the state text first.
        waitFor { detail.text(R.id.tv_state) == "待上传" }
        val player = detail.findViewById<VideoView>(R.id.player)
        assertEquals(View.VISIBLE, player.visibility)
        // Playback begins only once the PrepareView inside the player is tapped.
        tap(player.first(PrepareView::class.java)!!)
        waitFor { player.isPlaying }
        assertEquals(DataSource.toDataSource("file://${rec.video.path}"), shadowOf(player.mediaPlayer()).dataSource)

        tap(detail.findViewById(R.id.tv_upload))
        // The upload counts as done once the session holds no saved video for this drId.
        waitFor { session.savedVideo(rec.drId).isEmpty() }
        // the refresh event reloads the detail
        waitFor { detail.text(R.id.tv_state) == "质检中" }
        assertEquals(false, detail.shown(R.id.tv_upload))
        assertEquals(false, detail.shown(R.id.tv_record))

        tap(detail.findViewById<TitleBar>(R.id.title_bar).rightImage)
        // nextStartedActivity takes the intent that the title bar's right image started.
        val history = shadowOf(detail).nextStartedActivity
        assertEquals(HistoryActivity::class.java.name, history.component!!.className)
        assertEquals(rec.drId, history.getIntExtra("drId", 0))
    }

    @Test
    fun buttonsAndVideoFollowTheStatusOnTheLastTaskOnly() {
        // drId, taskId -> state text, re-record text (null: hidden), upload shown
        val cases = listOf(
            Triple(1006, 5001, Triple("待上传", R.string.c0077, true)),
            Triple(1010, 5005, Triple("驳回重录", R.string.c00170, false)),
            Triple(1011, 5006, Triple("驳回补录", R.string.c0084, false)),
            Triple(1013, 5009, Triple("已完成", null, false)),
            Triple(1012, 5007, Triple("驳回重录", null, false)))
        // Each case opens its own detail and waits for its state text before checking the buttons.
        // 1010 and 1012 share the same state text yet differ on tv_record, so the buttons do not
        // follow that text alone.
        for ((drId, taskId, expected) in cases) {
            val detail = session.open(WaitingUploadActivity::class.java, drId, taskId)
            val (state, recordText, upload) = expected
            waitFor { detail.text(R.id.tv_state) == state }
            // The taskId is the assertion message, naming the failing case.
            assertEquals("$taskId", recordText != null, detail.shown(R.id.tv_record))
            assertEquals("$taskId", upload, detail.shown(R.id.tv_upload))
            // When recordText is set, the button must show that exact string resource.
            recordText?.let { assertEquals(detail.getString(it), detail.text(R.id.tv_record)) }
            if (drId == 1006) {
                // to upload, but no video saved on this phone: the message stands in for the player
                assertEquals(false, detail.shown(R.id.player))
                assertEquals(detail.getString(R.string.c00176), detail.text(R.id.tv_message))
            }
        }
        // seed 5005 carries the quality officer's comment and its issue count
        val rejected = session.open(WaitingUploadActivity::class.java, 1010, 5005)
        // The instruction panel can appear later than the state text, so the test waits for
        // ll_container itself.
        waitFor { rejected.shown(R.id.ll_container) }
        assertEquals("投保人未完整抄录风险提示语，请重新录制。", rejected.text(R.id.tv_supplementary_instruction))
        // c0078 is formatted with 2, the count seeded for 5005.
        assertEquals(rejected.getString(R.string.c0078, 2), rejected.text(R.id.tv_problem))
    }

    @Test
    fun recordingAgainOffersBothWaysWhereTheOrderAllowsThem() {
        // seed 5005: rejected, order 1010 records locally or remotely
        val detail = session.open(WaitingUploadActivity::class.java, 1010, 5005)
        waitFor { detail.text(R.id.tv_state) == "驳回重录" }
        tap(detail.findViewById(R.id.tv_record))
        // The re-record tap opens a dialog; the option with id tv_male leads to
        // EnvironmentMonitorActivity.
        val sheet: Dialog = ShadowDialog.getLatestDialog()
        tap(sheet.findViewById(R.id.tv_male))
        val intent = shadowOf(detail).nextStartedActivity
        assertEquals(EnvironmentMonitorActivity::class.java.name, intent.component!!.className)
        // record_type 2, the order's drId and the taskType the session reports for 1010 all travel
        // as extras.
        assertEquals(2, intent.getIntExtra("record_type", 0))
        assertEquals(1010, intent.getIntExtra("drId", 0))
        assertEquals(session.currTaskType(1010), intent.getIntExtra("taskType", 0))
    }
}
