package com.meldara.record.room

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.meldara.common.utils.SharePreferencesHelper
import com.meldara.record.R
import com.meldara.record.room.activity.QualityReportActivity
import com.meldara.record.view.pop.AIPop
import com.meldara.record.view.pop.RecordPop
import com.meldara.room.idleUntil
import com.tencent.aai.AAIClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class LocalRecordSessionTest {
    private var session: LocalSession? = null

    @After
    fun tearDown() {
        session?.stop()
    }

    @Test
    fun aLocalSessionRunsEveryStepTypeReRecordsOnceAndSubmits() {
        val session = LocalSession().also { session = it }
        val activity = session.start()
        val log = StepLog(activity)
        activity.mRecordRoom.addMsgListener(log)
        idleUntil("the task overview") { activity.baseStepPopupView is RecordPop && activity.mRecordRoom.isAllRolesReady }
        press(activity.baseStepPopupView!!.findViewById(R.id.tv_record))
        idleUntil("the first step") { log.steps.isNotEmpty() }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.image_dot).visibility)

        fun pop(): View = activity.baseStepPopupView!!
        fun <T : View> view(id: Int): T = pop().findViewById(id)
        fun action(stepId: Int, type: Int, seq: Int, status: Int) = log.await(stepId, type, seq, status)

        fun firstPart(answer: String) {
            // 8: the agent's introduction, spoken
            action(1002, 4, 0, 1) // 3, type 33: the agent's licence, read to its end
            readToEnd(view(R.id.rv_files))
            press(view(R.id.tv_ok))
            action(1003, 3, 0, 3) // 1: the question, the microphone open
            AAIClient.hostSay(answer)
            if (answer != "是") {
                log.until("next") { view<View>(R.id.tv_next).visibility == View.VISIBLE }
                press(view(R.id.tv_next))
            }
            action(1004, 9, 0, 4) // 2: the face check of the applicant
            action(1005, 4, 0, 1) // 3: the applicant's ID card, turned and both sides checked
            press(view(R.id.tv_rotate))
            val card = view<View>(R.id.image2)
            val left = card.left
            stroke(view(R.id.rl_container)) // dragged to the right
            assertTrue(card.left > left)
            press(view(R.id.tv_ok))
            action(1005, 4, 1, 1)
            press(view(R.id.tv_ok))
            action(1006, 9, 0, 4) // 2: the insured's face
        }

        fun end() {
            action(1091, 11, 0, 1) // 9
            press(view(R.id.tv_next))
            idleUntil("the AI report") { activity.baseStepPopupView is AIPop }
        }

        firstPart("嗯")
        for (seq in 0..1) { // 4: two documents, each scrolled to its end
            action(1012, 5, seq, 1)
            readToEnd(view(R.id.rv_files))
            press(view(R.id.tv_ok))
        }
        action(1013, 6, 0, 1) // 5: signed on the whiteboard
        stroke(view<ViewGroup>(R.id.board_view_container).getChildAt(0))
        press(view(R.id.tv_confirm))
        action(1014, 7, 0, 1) // 6: signed on paper
        press(view(R.id.tv_confirm))
        val words = "本人已知晓产品风险"
        for (seq in words.indices) { // 7: the risk words copied character by character
            action(1021, 8, seq, 1)
            stroke(view<ViewGroup>(R.id.board_view_container).getChildAt(0))
            action(1021, 8, seq, 4)
        }
        action(1022, 3, 0, 3) // 10: the signature confirmed by voice
        AAIClient.hostSay("是本人签名")
        action(1023, 3, 0, 3) // 11: the statement read aloud
        AAIClient.hostSay("本人自愿投保康宁终身重疾险")
        log.until("the statement's text in its bubble") { view<View>(R.id.tv_result).width > 0 }
        end()
        // each step type opened its pop, titled with its part of the task
        val opening = listOf("1001 VoicePlayPop", "1002 AgentCertificatesPop", "1003 VoiceAnswerNewPop", "1004 FaceCheckPop",
            "1005 CertificatesScreenPop", "1006 FaceCheckPop").map { "$it 1/4 开场与身份确认" }
        val closing = listOf("1091 EndPop 4/4 结束")
        assertEquals(opening + listOf("1011 VoicePlayPop", "1012 FileReadPop", "1013 SignPop", "1014 SignOffLinePop").map { "$it 2/4 产品说明与签署" } +
            listOf("1021 CopyRiskPop", "1022 SignatureConfirmationPop", "1023 SpeechStatementPop").map { "$it 3/4 风险提示与确认" } + closing, log.pops)
        // the unmatched answer failed the first part: the report offers to record it again
        assertEquals(activity.getString(R.string.c0082, 1), view<TextView>(R.id.tv_subtitle).text.toString())
        press(view(R.id.tv_additional))
        log.actions.clear()
        firstPart("是")
        end()
        // the failed part and the end again, with the re-record hint
        assertEquals((opening + closing).map { "$it +" }, log.pops.drop(14))
        assertEquals(activity.getString(R.string.c0081), view<TextView>(R.id.tv_subtitle).text.toString())
        press(view(R.id.tv_finish))
        idleUntil("the submission") { activity.isFinishing }
        val report = shadowOf(activity).nextStartedActivity
        assertEquals(QualityReportActivity::class.java.name, report.component!!.className)
        // the server has the recording to upload, with the re-recorded pass
        val recording = session.recording()!!
        assertEquals(1, recording.getAsJsonObject("recording").get("status").asInt)
        assertEquals(1, recording.getAsJsonArray("qcInfoList")[0].asJsonObject.get("loopIdx").asInt)
        // finishRecord carried the video's length, size and resolution; the path is kept for the upload
        val store = StubServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(session.home.server)
        val recordings = store.javaClass.getDeclaredField("recordings").apply { isAccessible = true }.get(store) as Map<*, *>
        val videoInfo = (recordings.values.last() as JsonObject).getAsJsonObject("videoInfo")
        assertEquals(setOf("videoTotalTime", "videoSize", "videoResolution"), videoInfo.keySet())
        assertTrue(SharePreferencesHelper.getInstance(activity).getString("drId_video_path1001").endsWith(report.getStringExtra("video_path")!!))
    }
}
