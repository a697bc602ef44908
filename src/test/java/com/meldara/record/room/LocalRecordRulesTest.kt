package com.meldara.record.room

import android.content.Intent
import android.telephony.TelephonyManager
import android.view.ViewGroup
import android.widget.TextView
import com.meldara.record.R
import com.meldara.record.room.activity.LocalRecordActivity
import com.meldara.record.view.pop.RecordPop
import com.meldara.room.idleFor
import com.meldara.room.idleUntil
import com.meldara.record.view.pop.StopRecordPop
import com.tencent.aai.AAIClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The rules the record screen rests on, each from a recording started as the session test starts it. */
@RunWith(RobolectricTestRunner::class)
class LocalRecordRulesTest {
    private var session: LocalSession? = null
    private lateinit var log: StepLog

    @After
    fun tearDown() {
        session?.stop()
    }

    private fun recording(only: Int? = null): LocalRecordActivity {
        val session = LocalSession().also { session = it }
        // only step [only], when one is given
        if (only != null) session.task.segments.retainAll { segment ->
            segment.subsegments.retainAll { part -> part.steps.retainAll { it.id == only }; part.steps.isNotEmpty() }
            segment.subsegments.isNotEmpty()
        }
        val activity = session.start()
        log = StepLog(activity)
        activity.mRecordRoom.addMsgListener(log)
        idleUntil("the task overview") { activity.baseStepPopupView is RecordPop && activity.mRecordRoom.isAllRolesReady }
        press(activity.baseStepPopupView!!.findViewById(R.id.tv_record))
        return activity
    }

    private fun action(stepId: Int, type: Int, seq: Int, status: Int) = log.await(stepId, type, seq, status)

    /** The dialog on top of the screen (a StopRecordPop over the step), and its text. */
    private fun LocalRecordActivity.dialog(): StopRecordPop =
        findViewById<ViewGroup>(android.R.id.content).let { c -> (0 until c.childCount).map { c.getChildAt(it) } }
            .filterIsInstance<StopRecordPop>().last { it.isShow }

    private fun StopRecordPop.text(): String = findViewById<TextView>(R.id.tv_title).text.toString()

    private fun LocalRecordActivity.dialogText(): String? = runCatching { dialog().text() }.getOrNull()

    /** The recording was cancelled on the server: the order can be recorded again at once. */
    private fun cancelledOnServer() =
        runCatching { session!!.home.post("/DRecord/CreateRoom", mapOf("drId" to session!!.drId, "remoteType" to 1, "taskType" to 1)) }.isSuccess

    @Test
    fun aCertificateProblemOrANegativeAnswerStopsTheStepUntilTheAgentRetriesOrEnds() {
        val activity = recording()
        action(1002, 4, 0, 1)
        // the licence has a problem: confirmed, the screen asks the agent to check and retry or end
        press(activity.baseStepPopupView!!.findViewById(R.id.tv_has_problem))
        press(activity.dialog().findViewById(R.id.stop_record))
        idleUntil("the problem dialog") { activity.dialogText()?.contains("核对证件结果为存在问题") == true }
        // the agent checks with the customer and retries: the licence is confirmed after all
        press(activity.dialog().findViewById(R.id.wait_minute))
        readToEnd(activity.baseStepPopupView!!.findViewById(R.id.rv_files))
        press(activity.baseStepPopupView!!.findViewById(R.id.tv_ok))
        // the answer is no: the screen shows the role's answer and waits for the agent
        action(1003, 3, 0, 3)
        AAIClient.hostSay("不是")
        idleUntil("the negative answer dialog") { activity.dialogText() == "投保人回答”不是“,请代理人核实或者结束录制" }
        idleFor(1000)
        assertFalse(log.steps.contains(1004))
        press(activity.dialog().findViewById(R.id.stop_record))
        idleUntil("the cancel") { activity.isFinishing }
        assertTrue(cancelledOnServer())
    }

    /** Step [stepId] alone, its action [type] waiting, a stroke on its board with no folder for the snapshot. */
    private fun strokeWithTheSnapshotBlocked(stepId: Int, type: Int): LocalRecordActivity {
        val activity = recording(only = stepId)
        action(stepId, type, 0, 1)
        File(activity.filesDir, "sign").apply { deleteRecursively(); writeText("") }
        stroke(activity.baseStepPopupView!!.findViewById<ViewGroup>(R.id.board_view_container).getChildAt(0))
        return activity
    }

    @Test
    fun aSignatureWhoseSnapshotCanNotBeWrittenFailsAndTakesTheLoadingDown() {
        val activity = strokeWithTheSnapshotBlocked(1013, 6)
        press(activity.baseStepPopupView!!.findViewById(R.id.tv_confirm))
        action(1013, 6, 0, 4)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aCopiedWordWhoseSnapshotCanNotBeWrittenFails() {
        strokeWithTheSnapshotBlocked(1021, 8)
        action(1021, 8, 0, 4)
    }

    @Test
    fun aStreamLostWhileRecordingCountsDownAndResumesWhenItIsBackOrEndsWhenTheTimeIsOut() {
        val activity = recording()
        action(1001, 1, 0, 1)
        activity.onStreamChangedInRecording(1, "因存在人员掉线，录制暂停。请等待掉线人员同框后继续录制。")
        val paused = log.steps.last()
        var dialog = activity.dialog()
        val confirm = dialog.findViewById<TextView>(R.id.stop_record)
        assertEquals("继续录制(10s)", confirm.text.toString())
        assertFalse(confirm.isEnabled)
        idleFor(2500)
        assertEquals("继续录制(8s)", confirm.text.toString())
        // the stream is back: the agent resumes, the step starts again
        activity.onStreamChangedInRecording(2, "")
        assertEquals("继续录制", confirm.text.toString())
        assertTrue(confirm.isEnabled)
        press(confirm)
        assertFalse(dialog.isShow)
        idleUntil("the step again") { log.steps.count { it == paused } == 2 }
        // lost again and not back within the 10 s: only stopping is left
        activity.onStreamChangedInRecording(1, "因存在人员掉线，录制暂停。请等待掉线人员同框后继续录制。")
        dialog = activity.dialog()
        val stop = dialog.findViewById<TextView>(R.id.stop_record)
        idleUntil("the time out", 15_000) { stop.isEnabled }
        assertEquals("掉线时间过长，请点击终止录制", stop.text.toString())
        press(stop)
        idleUntil("the cancel") { activity.isFinishing }
        assertTrue(cancelledOnServer())
    }

    @Test
    fun aCallOrARoomEventAsksToStopTheCallIsInTheRunLogAndTheBackKeyCancels() {
        val activity = recording()
        action(1001, 1, 0, 1)
        // the phone rings: written to the run log, and the recording must stop
        activity.sendBroadcast(Intent("android.intent.action.PHONE_STATE")
            .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING))
        idleUntil("the stop dialog") { activity.dialogText() == activity.getString(R.string.c00222) }
        // the people are seen apart long enough, kicked off the IM, the room's group dismissed
        activity.onTogetherStatusChanged(false, 2, 1, mapOf(session!!.termId to false), 2)
        assertEquals(activity.getString(R.string.c00163), activity.dialog().text())
        activity.userOnTickedOffline()
        assertEquals(activity.getString(R.string.c00177), activity.dialog().text())
        activity.onGroupDismissed()
        assertEquals(activity.getString(R.string.c00194), activity.dialog().text())
        activity.onBackPressed()
        assertEquals("是否终止录制", activity.dialog().text())
        press(activity.dialog().findViewById(R.id.stop_record))
        idleUntil("the cancel") { activity.isFinishing }
        assertTrue(cancelledOnServer())
        idleUntil("the run log") { session!!.home.server.runLog().any { it.contains("【音频抢断】_手机_正在响铃or呼出电话") } }
    }
}
