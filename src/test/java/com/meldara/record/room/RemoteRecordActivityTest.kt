/*
 * Runs the remote record screen as the agent while two RemoteMember devices, C002 and C003, join
 * the fixture's room from their own sides. open builds a task from the segment templates, enters
 * the agent into the IM group and starts RemoteRecordActivity through a controller kept in a
 * field. The tests wait for the role panes to become visible before tapping record. They then
 * follow the members' prompts, leaves and returns, and the pause dialog's countdown. Results are
 * checked on the next started activity, on files the screen writes, and on the server through
 * post. The fixture, members and controller are created anew for each test, and tearDown unwinds
 * them together with the system property open sets.
 */
package com.meldara.record.room

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.meldara.common.Const
import com.meldara.common.utils.ClickCheck
import com.meldara.common.utils.SharePreferencesHelper
import com.meldara.record.R
import com.meldara.record.main.tap
import com.meldara.record.room.activity.QualityReportActivity
import com.meldara.record.room.activity.RemoteRecordActivity
import com.meldara.room.Role
import com.meldara.room.RoomFixture
import com.meldara.room.RoomOption
import com.meldara.room.idleUntil
import com.meldara.room.socket.Socket
import device.RemoteMember
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** The remote record screen with the applicant (C002, also guardian) and the insured (C003) on their own devices. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RemoteRecordActivityTest {
    private val fx = RoomFixture(1002, 2)
    private val applicant = RemoteMember(fx.app, fx.roomId, "C002")
    private val insured = RemoteMember(fx.app, fx.roomId, "C003")
    /**
     * Null until open runs, so tearDown's safe-call chain skips a test that never opened the
     * screen.
     */
    private var controller: ActivityController<RemoteRecordActivity>? = null

    init {
        // the fast-click guard keeps the last tap's time across tests, whose clocks start anew
        ClickCheck::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, Long.MIN_VALUE / 2)
    }

    @After
    fun tearDown() {
        // The screen is finished before its lifecycle is driven down to destroy, and only then is
        // the fixture stopped.
        controller?.get()?.finish()
        controller?.pause()?.stop()?.destroy()
        fx.stop()
        // open sets this property, and clearing it keeps it from carrying over into later tests in
        // the same JVM.
        System.clearProperty("robolectric.bindRealServices")
    }

    @Test
    fun aRemoteSessionRunsThroughTheCustomersStepsAndIsSubmitted() {
        applicant.join(31.2304, 121.4737)
        insured.join(39.9042, 116.4074)
        val screen = open(ANSWER, SIGN, END)
        idleUntil("everyone's stream") { screen.everyone() }

        tap(screen.findViewById(R.id.tv_record))
        idleUntil("the applicant asked") { applicant.reply(null) != null }
        idleUntil("the applicant asked to sign") { applicant.reply(null) != null }
        idleUntil("the signature handed in") { File(fx.app.filesDir, "sign").listFiles()?.size == 1 }
        // the stroke drawn on the applicant's device is on the agent's board the signature is taken from
        val png = File(fx.app.filesDir, "sign").listFiles()!!.single().readBytes()
        val signature = BitmapFactory.decodeByteArray(png, 0, png.size)
        // Every second pixel in both directions is sampled, and one black pixel is enough: a 100
        // by 50 image checks 50 × 25 = 1250 pixels.
        assertTrue((0 until signature.width step 2).any { x -> (0 until signature.height step 2).any { y -> signature.getPixel(x, y) == Color.BLACK } })
        idleUntil("the end step") { screen.findViewById<View?>(R.id.tv_next)?.isShown == true }
        // next does nothing until the end step's action has started: the agent taps again
        idleUntil("the AI report") { screen.findViewById<View?>(R.id.tv_finish) != null || run { tap(screen.findViewById(R.id.tv_next)); false } }
        tap(screen.findViewById(R.id.tv_finish))

        // peek leaves the started intent in place while the wait runs; nextStartedActivity then
        // takes it.
        val report = shadowOf(screen).let { idleUntil("the report") { it.peekNextStartedActivity() != null }; it.nextStartedActivity }
        assertEquals(QualityReportActivity::class.java.name, report.component?.className)
        // Record type 2 marks the remote flow, where the local report test expects 1.
        assertEquals(2, report.getIntExtra("record_type", 0))
        assertTrue(screen.isFinishing)
        // the server has the recording, waiting for its upload
        assertEquals(1, post("/DRecord/GetRecordingDetail", mapOf("drId" to 1002, "taskId" to 0))
            .getAsJsonObject("recording")["status"].asInt)
    }

    @Test
    fun eachStreamShowsInItsRolesPaneAndALeaveDuringRecordingPausesUntilTheReturn() {
        applicant.join(31.2304, 121.4737)
        val screen = open(ANSWER, END)
        idleUntil("the agent's and the applicant's streams") { screen.pane(R.id.rl_agent) && screen.pane(R.id.rl_application) }
        // C002 is applicant and guardian on one device: one pane, the smaller role's
        assertEquals(listOf(true, true, false, false),
            listOf(R.id.rl_agent, R.id.rl_application, R.id.rl_insured, R.id.rl_guardian).map { screen.pane(it) })
        // The location text comes from the coordinates given at join, so 31.2304 shows as
        // "北纬31.2304".
        assertTrue(screen.findViewById<TextView>(R.id.application_tv_location).text.startsWith("北纬31.2304"))
        insured.join()
        idleUntil("everyone's stream") { screen.everyone() }

        tap(screen.findViewById(R.id.tv_record))
        idleUntil("the applicant asked") { screen.findViewById<View?>(R.id.popVoiceView) != null && applicant.waitingFor != null }
        insured.leave()
        // The stop_record view appearing is the pause dialog; the insured's pane goes hidden with
        // it.
        idleUntil("the pause") { screen.findViewById<View?>(R.id.stop_record) != null }
        assertFalse(screen.pane(R.id.rl_insured))
        val resume = screen.findViewById<TextView>(R.id.stop_record)
        // The resume button stays disabled while the insured is away.
        assertFalse(resume.isEnabled)

        insured.join()
        // Both must hold before the tap: the insured's pane is back and resume is enabled.
        idleUntil("the return") { screen.pane(R.id.rl_insured) && resume.isEnabled }
        tap(resume)
        // the step runs again from its start, and on to the end of the task
        idleUntil("the applicant asked again") { applicant.reply(null) != null }
        idleUntil("the end step") { screen.findViewById<View?>(R.id.tv_next)?.isShown == true }
    }

    @Test
    fun aLeaveLongerThanTheCountdownEndsInCancellingTheRecording() {
        applicant.join()
        insured.join()
        val screen = open(ANSWER, END)
        idleUntil("everyone's stream") { screen.everyone() }
        tap(screen.findViewById(R.id.tv_record))
        idleUntil("the applicant asked") { applicant.waitingFor != null }
        applicant.leave()
        idleUntil("the pause") { screen.findViewById<View?>(R.id.stop_record) != null }
        // The countdown is set to 1 once the pause shows, so the stop button is enabled well
        // within the wait.
        screen.mCountTime = 1
        val stop = screen.findViewById<TextView>(R.id.stop_record)
        idleUntil("the countdown's end") { stop.isEnabled }
        tap(stop)
        idleUntil("the cancel") { screen.isFinishing }
        // the server has no recording going on in the room any more: it can begin anew
        post("/DRecord/BeginRecord", mapOf("roomId" to fx.roomId))
    }

    /** A request to the server as the agent; returns the reply's data. */
    private fun post(path: String, body: Map<String, Any>): JsonObject {
        // The request goes to the fixture server's base URL plus the path, with the token stored
        // in shared preferences as Authorization.
        val request = Request.Builder().url(fx.server.baseUrl() + path)
            .header("Authorization", SharePreferencesHelper.getInstance(fx.app).getString(Const.TOKEN_KEY))
            .post(Gson().toJson(body).toRequestBody("application/json".toMediaType())).build()
        val reply = OkHttpClient().newCall(request).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
        // Any reply whose ret is not 0 fails the test, and the whole reply becomes the message.
        assertEquals(reply.toString(), 0, reply["ret"].asInt)
        // A data field that is missing or is not an object comes back as an empty JsonObject.
        return reply["data"] as? JsonObject ?: JsonObject()
    }

    private fun RemoteRecordActivity.pane(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** The agent's, the applicant's and the insured's streams are in: recording can start. */
    private fun RemoteRecordActivity.everyone() = pane(R.id.rl_agent) && pane(R.id.rl_application) && pane(R.id.rl_insured)

    /** The agent's terminal enters the room and the IM group, then opens the screen as the environment check does. */
    private fun open(vararg steps: String): RemoteRecordActivity {
        // The option is built for mode 2 with only the roles whose type list holds the agent type.
        val option: RoomOption = fx.option(2, fx.roles.filter { Role.TYPE_AGENT in it.typeList })
        var joined: Int? = null
        Socket.singleInstance().join(fx.app, fx.roomId.toString(), option.imUserId, option.imUserSig) { code, _ -> joined = code }
        // Any result code ends this wait; success is not checked here.
        idleUntil("the IM group") { joined != null }
        // the system runs the screen recording service the screen binds
        System.setProperty("robolectric.bindRealServices", "true")
        // The task carries remote type 2, and its mainProcList holds the given segments in the
        // order passed.
        val task = """{"remoteType":2,"taskId":1,"canImmAdditRecord":0,"checkInABoxCfg":{"checkInterval":30,"notifyFailCnt":3,"abortFailCnt":6},"mainProcList":[${steps.joinToString(",")}]}"""
        val intent = Intent(fx.app, RemoteRecordActivity::class.java)
            .putExtra("room_option", Gson().toJson(option)).putExtra("roomId", fx.roomId).putExtra("termId", option.streamId)
            .putExtra("drId", 1002).putExtra("recordType", RoomOption.RECORD_TYPE_REMOTE).putExtra("taskType", 1).putExtra("task", task)
            .putExtra("resultCode", Activity.RESULT_OK).putExtra("data2", Intent())
        // The controller is stored before setup, so tearDown reaches it even when setup fails.
        return Robolectric.buildActivity(RemoteRecordActivity::class.java, intent).also { controller = it }.setup().get()
    }

    private companion object {
        /**
         * The id fills the segment's id, index and process id alike: segment(9, …) gives "段9"
         * holding process "节9".
         */
        fun segment(id: Int, roleType: Int, man: String, step: String) =
            """{"mainProcId":$id,"mainProcName":"段$id","mainProcIdx":$id,"procList":[{"procId":$id,"procName":"节$id","procType":1,"roleType":$roleType,"roleManId":"$man","stepList":[$step]}]}"""

        /**
         * The applicant's segments use role type 2 and C002; the end segment uses role type 1 and
         * A10001.
         */
        val ANSWER = segment(1, 2, "C002", """{"stepId":1003,"stepType":1,"stepCfg":{"playText":"您是否已阅读条款？","answerCfg":{"yesAnswer":"是","noAnswer":"不是"}}}""")
        val SIGN = segment(2, 2, "C002", """{"stepId":1013,"stepType":5,"stepCfg":{"playText":"请在下方签名"}}""")
        val END = segment(9, 1, "A10001", """{"stepId":1091,"stepType":9,"stepCfg":{"playText":"录制结束"}}""")
    }
}
