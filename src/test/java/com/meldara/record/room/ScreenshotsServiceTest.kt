/*
 * Drives the recording service through its Messenger binding and checks the replies, files and
 * broadcasts it leaves behind. bind creates the service with a consent result, an empty data
 * intent and room id 12, then wraps the binder that onBind returns. ask sends a message whose
 * replyTo is the test's client Messenger and idles the main looper, so every reply lands in the
 * shared replies list that waitFor polls. The first two tests run a full start, stop and
 * compression round and its failure paths through message codes. The third calls VideoTrimmerUtil
 * directly to see which of two files getSuitablePath keeps.
 */
package com.meldara.record.room

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.meldara.room.screen.MaxAmplitudeReceiver
import com.meldara.room.screen.MsgReceiver
import com.meldara.room.screen.ScreenshotsService
import com.meldara.video.OnVideoTrimListener
import com.meldara.video.VideoBean
import com.meldara.video.VideoTrimmerUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScreenshotsServiceTest {
    /**
     * The client handler fills this in arrival order; JUnit builds a new test instance per test
     * method, so each test starts with it empty.
     */
    private val replies = mutableListOf<Message>()
    private val client = Messenger(object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Message.obtain(msg) takes a copy because the looper recycles the delivered message
            // after handleMessage returns, which would clear what and data before the test reads
            // them.
            replies.add(Message.obtain(msg))
        }
    })

    /** The service bound as the recording screen binds it, with the projection consent's result. */
    private fun bind(): Messenger {
        // The same intent goes to buildService and to onBind, so code, data and mRoomId are
        // present whichever of the two the service reads its extras from.
        val intent = Intent(ApplicationProvider.getApplicationContext(), ScreenshotsService::class.java)
            .putExtra("code", Activity.RESULT_OK).putExtra("data", Intent()).putExtra("mRoomId", 12)
        // Only create() runs, never onStartCommand, so everything the test does reaches the
        // service through the binder.
        val service = Robolectric.buildService(ScreenshotsService::class.java, intent).create().get()
        return Messenger(service.onBind(intent))
    }

    /**
     * replyTo makes the service answer to client; idling the main looper afterwards runs the
     * client handler for any reply already queued, which is what lets callers read replies.last()
     * straight after ask.
     */
    private fun Messenger.ask(what: Int, arg1: Int = 0) {
        send(Message.obtain(null, what).also { it.arg1 = arg1; it.replyTo = client })
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Polls for up to ten seconds, idling the looper and sleeping 10 ms between checks, for
     * replies that come later than one idle. It returns the earliest reply with that what, and
     * first() throws if none came, so the test fails there.
     */
    private fun waitFor(what: Int): Message {
        val end = System.currentTimeMillis() + 10_000
        while (replies.none { it.what == what } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return replies.first { it.what == what }
    }

    @Test
    fun aRecordingIsStartedStoppedCompressedAndHandedBack() {
        val service = bind()
        // The service answers 273 with arg1 288 by a 288 reply whose data holds recordRun and the
        // VideoPath the recorder writes to.
        service.ask(273, 288)
        val started = waitFor(288).data
        assertTrue(started.getBoolean("recordRun"))
        // the recorder writes no video under Robolectric: the test writes it where the recorder does
        val recorded = File(started.getString("VideoPath")!!)
        // The bytes count up modulo 256 over 200,000 positions, so the contentEquals check below
        // shows the recording was left untouched byte for byte.
        val video = ByteArray(200_000) { it.toByte() }
        recorded.parentFile!!.mkdirs()
        recorded.writeBytes(video)
        // Gives a MediaPlayer opened on this path a 5000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorded.path), ShadowMediaPlayer.MediaInfo(5000, 0))

        // The round waits for 295 after 292, and after 297 for a 296 progress reply, before the
        // 293 reply with the final result.
        service.ask(292)
        waitFor(295)
        service.ask(297)
        assertTrue(waitFor(296).data.getInt("progress") in 0..100)
        val finished = waitFor(293).data
        // the compressed copy is no smaller than the recording: the recording is handed on
        assertEquals(recorded.path, finished.getString("VideoPath"))
        assertFalse(finished.getBoolean("recordStatus"))
        assertTrue(recorded.readBytes().contentEquals(video))
        assertFalse(File(recorded.path.removeSuffix(".mp4") + "_zip.mp4").exists())
        // The result arrives as a JSON string under VideoBean; its outputPath must be the same
        // recording path as VideoPath.
        val bean = Gson().fromJson(finished.getString("VideoBean"), VideoBean::class.java)
        assertTrue(bean.success)
        assertEquals(recorded.path, bean.outputPath)
        val broadcasts = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).broadcastIntents
        assertTrue(broadcasts.any { it.action == MsgReceiver.BROADCAST_ACTION_DISC && it.getStringExtra("msg")!!.contains(recorded.path) })
        assertTrue(broadcasts.any { it.action == MaxAmplitudeReceiver.BROADCAST_ACTION_DISC && it.hasExtra("db") })
    }

    @Test
    fun aFailedCompressionHandsBackTheRecordingAndACancelOrAStopWithoutRecordingFails() {
        val service = bind()
        // A 288 request with arg1 0 is still answered by a 288 reply carrying a VideoPath.
        service.ask(288)
        val recorded = waitFor(288).data.getString("VideoPath")!!
        // nothing written where the recorder writes: compression fails, the recording's path comes back
        service.ask(292)
        val finished = waitFor(293).data
        assertEquals(recorded, finished.getString("VideoPath"))
        assertFalse(Gson().fromJson(finished.getString("VideoBean"), VideoBean::class.java).success)

        // Once the round is over, another 292 gets 294, and so does 289 right after a new 273
        // start; ask has already idled the looper, so replies.last() holds that answer.
        service.ask(292)
        assertEquals(294, replies.last().what)
        service.ask(273, 288)
        service.ask(289)
        assertEquals(294, replies.last().what)
    }

    @Test
    fun theSmallerOfTheRecordingAndItsCompressedCopyIsKept() {
        val dir = ApplicationProvider.getApplicationContext<android.app.Application>().filesDir
        // Ignores every callback: only the two file sizes decide which path is kept.
        val none = object : OnVideoTrimListener {
            override fun onStart() {}
            override fun onFinish() {}
            override fun onError(message: String?) {}
            override fun onProgress(progress: Int, progressTime: Long) {}
        }
        // Writes zero-filled input and output files of the given sizes, asks for the kept path,
        // and returns its file name with whether each file still exists. Both files are rewritten
        // on every call, so one case cannot leak into the next.
        fun keep(input: Int, output: Int): Pair<String, List<Boolean>> {
            val inFile = File(dir, "in.mp4").apply { writeBytes(ByteArray(input)) }
            val outFile = File(dir, "out.mp4").apply { writeBytes(ByteArray(output)) }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(inFile.path), ShadowMediaPlayer.MediaInfo(5000, 0))
            val kept = VideoTrimmerUtil.initVideoInvoke("12", inFile.path, outFile.path, none).getSuitablePath().first
            return File(kept).name to listOf(inFile.exists(), outFile.exists())
        }
        // Worked cases: 1000 in and 400 out keeps out.mp4 and deletes in.mp4, while 1000 against
        // 1000 and 400 against 1000 keep in.mp4 and delete out.mp4, so the copy wins only when it
        // is strictly smaller.
        assertEquals("out.mp4" to listOf(false, true), keep(1000, 400))
        assertEquals("in.mp4" to listOf(true, false), keep(1000, 1000))
        assertEquals("in.mp4" to listOf(true, false), keep(400, 1000))
    }
}
