package com.meldara.record.room

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.mediapipe.solutions.facedetection.FaceDetection
import com.meldara.common.AppConfig
import com.meldara.common.utils.ClickCheck
import com.meldara.record.R
import com.meldara.record.main.HomeSession
import com.meldara.record.room.activity.LocalRecordActivity
import com.meldara.room.Role
import com.meldara.room.RoomOption
import com.meldara.room.idleFor
import com.meldara.room.idleUntil
import com.meldara.room.screen.ScreenshotsService
import com.meldara.room.listener.MessageListener
import com.meldara.room.socket.Command
import com.meldara.room.task.Task
import com.meldara.room.task.action.ActionModel
import com.tencent.aai.AAIClient
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloudtts.LongTextTTS.LongTextTtsController
import com.tencent.trtc.TRTCCloud
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * A local recording of one order, entered as the environment check enters it: the room created,
 * this phone's terminal in it with every person of the order, the task fetched, and the record
 * screen started with the same extras. The stand-ins run fast (prompts take 20 ms a character,
 * answers no time, the camera sees everyone). Binding the screen-recording service gives the service itself (Robolectric binds
 * no service on its own).
 */
class LocalSession(val drId: Int = 1001) {
    val home = HomeSession()
    val roomId: Int
    val termId: String
    val task: Task
    private val option: RoomOption

    init {
        V2TIMManager.hostReset()
        TRTCCloud.hostReset()
        AAIClient.hostReset()
        AAIClient.hostMillisPerChar = 0
        // Spoken prompts take a little (looper) time, as on a phone: the screen hands each action
        // state to its popup through a thread hop, so two states of the same instant may arrive
        // swapped (a question's start after its answer's).
        LongTextTtsController.hostMillisPerChar = 20
        val room = home.post("/DRecord/CreateRoom", mapOf("drId" to drId, "remoteType" to 1, "taskType" to 1))
        roomId = room.get("roomId").asInt
        val men = room.getAsJsonArray("allMan").map { it.asJsonObject }
        FaceDetection.hostFaceCount = men.size
        val roles = men.map { Role(it.get("manId").asString, it.get("name").asString, it.getAsJsonArray("partRoleTypeList").map { t -> t.asInt }, null) }
        val owner = men.first { m -> m.getAsJsonArray("partRoleTypeList").any { it.asInt == Role.TYPE_AGENT } }.get("manId").asString
        val term = home.post("/DRecord/EnterRoom", mapOf("roomId" to roomId, "ownerManId" to owner,
            "participantManId" to roles.map { it.roleId }, "location" to mapOf("latitude" to 39.9, "longitude" to 116.4), "termType" to 1))
        termId = term.get("termId").asString
        val sig = term.getAsJsonObject("sigInfo")
        task = Gson().fromJson(home.post("/DRecord/GetRoomTaskInfo", mapOf("roomId" to roomId)).get("taskInfo"), Task::class.java)
        option = RoomOption(1, 1, owner, sig.get("trtcTermOwnerUserSig").asString, termId, sig.get("trtcUserSig").asString, 0,
            AppConfig.VOICE_SECRET_ID, AppConfig.VOICE_SECRET_KEY, "", roles, roles, task.checkInABoxCfg)
    }

    /** Starts the record screen as the environment check does (projection granted). */
    fun start(): LocalRecordActivity {
        val bind = Intent(home.app, ScreenshotsService::class.java)
            .putExtra("code", Activity.RESULT_OK).putExtra("data", Intent()).putExtra("mRoomId", roomId)
        val service = Robolectric.buildService(ScreenshotsService::class.java, bind).create().get()
        shadowOf(home.app).setComponentNameAndServiceForBindServiceForIntent(bind,
            ComponentName(home.app, ScreenshotsService::class.java), service.onBind(bind))
        val intent = Intent(home.app, LocalRecordActivity::class.java)
            .putExtra("room_option", Gson().toJson(option))
            .putExtra("roomId", roomId)
            .putExtra("termId", termId)
            .putExtra("drId", drId)
            .putExtra("recordType", RoomOption.RECORD_TYPE_LOCAL)
            .putExtra("taskType", 1)
            .putExtra("task", Gson().toJson(task))
            .putExtra("resultCode", Activity.RESULT_OK)
            .putExtra("data2", Intent())
        return Robolectric.buildActivity(LocalRecordActivity::class.java, intent).setup().get()
    }

    /** The server's record of this room's recording (null before it is finished). */
    fun recording(): JsonObject? =
        runCatching { home.post("/DRecord/GetRecordingDetail", mapOf("drId" to drId, "taskId" to task.taskId)) }.getOrNull()

    fun stop() = home.stop()
}

/**
 * What the steps of a room did: the steps started, with the pop each opened (class, title and
 * whether the re-record hint shows), and each action state (stepId/type/seq/status).
 */
class StepLog(private val activity: LocalRecordActivity) : MessageListener {
    val steps = mutableListOf<Int>()
    val pops = mutableListOf<String>()
    val actions = mutableListOf<String>()

    override fun onReceiveCommand(command: Command) {
        val data = command.data ?: return
        when (command.type) {
            Command.TYPE_DISPATCH_STEP -> {
                val stepId = data["stepId"].toString().toInt()
                steps += stepId
                // the screen opened the step's pop before this listener hears of the step
                val pop = activity.baseStepPopupView!!
                val hint = pop.findViewById<View>(R.id.tv_hint).visibility == View.VISIBLE
                pops += "$stepId ${pop.javaClass.simpleName} ${pop.findViewById<TextView>(R.id.tv_title).text}${if (hint) " +" else ""}"
            }
            Command.TYPE_DISPATCH_ACTION -> {
                val a = data["action"].let { if (it is Map<*, *>) @Suppress("UNCHECKED_CAST") ActionModel.fromMap(it as Map<String, Any>) else it as ActionModel }
                actions += "${data["stepId"]}/${a.type}/${a.seq}/${a.status}"
            }
        }
    }

    fun saw(stepId: Int, type: Int, seq: Int, status: Int) = actions.contains("$stepId/$type/$seq/$status")

    /** Runs the screen until that action state is seen, then a little more for the pop to show it. */
    fun await(stepId: Int, type: Int, seq: Int, status: Int) {
        until("$stepId/$type/$seq/$status", 30_000) { saw(stepId, type, seq, status) }
        idleFor(100)
    }

    /** idleUntil, telling on a time out which action states came last. */
    fun until(what: String, timeoutMs: Long = 20_000, cond: () -> Boolean) {
        try {
            idleUntil(what, timeoutMs, cond)
        } catch (e: IllegalStateException) {
            throw IllegalStateException("${e.message} after ${actions.takeLast(10)}")
        }
    }
}

/** Taps a view once the fast-click guard lets it through. */
fun press(view: View) {
    ClickCheck::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, Long.MIN_VALUE / 2)
    view.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Scrolls a list to its end, as a reader does (after the pop has put its pages in). */
fun readToEnd(list: RecyclerView) {
    idleUntil("the pages") { list.childCount > 0 }
    list.scrollBy(0, 100_000)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Draws a short stroke across a view (the whiteboard). */
fun stroke(view: View) {
    val t = SystemClock.uptimeMillis()
    val w = view.width.toFloat()
    val h = view.height.toFloat()
    val points = listOf(0.3f to 0.3f, 0.5f to 0.5f, 0.7f to 0.6f)
    points.forEachIndexed { i, (x, y) ->
        val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.size - 1 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
        val event = MotionEvent.obtain(t, t + i * 10, action, x * w, y * h, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }
    shadowOf(Looper.getMainLooper()).idle()
}
