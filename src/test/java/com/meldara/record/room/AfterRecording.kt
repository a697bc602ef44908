package com.meldara.record.room

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.google.gson.JsonObject
import com.meldara.common.utils.SharePreferencesHelper
import com.meldara.record.main.HomeSession
import com.meldara.record.main.online
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/** A recording submitted the way the local recording screen leaves it: the room, the task, the saved video. */
class Recorded(val drId: Int, val roomId: Int, val taskId: Int, val video: File)

/** The server stand-in, plus the screens a test opened (destroyed at the end, so EventBus forgets them). */
class AfterSession {
    val home = HomeSession()
    private val opened = ArrayList<ActivityController<*>>()

    /** Creates a room for the order, records in it and submits; saves a video for it as the recording screen does. */
    fun record(drId: Int, steps: List<Any> = emptyList()): Recorded {
        val roomId = home.post("/DRecord/CreateRoom", mapOf("drId" to drId, "remoteType" to 1, "taskType" to currTaskType(drId))).get("roomId").asInt
        home.post("/DRecord/BeginRecord", mapOf("roomId" to roomId))
        home.post("/DRecord/finishRecord", mapOf("roomId" to roomId, "stepInfo" to steps))
        val taskId = detail(drId, 0).getAsJsonObject("recording").get("taskId").asInt
        val video = File(home.app.filesDir, "video/$roomId.mp4").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(200_000) { it.toByte() }) }
        SharePreferencesHelper.getInstance(home.app).syncPutString("drId_video_path$drId", "${roomId}room${video.path}")
        return Recorded(drId, roomId, taskId, video)
    }

    fun currTaskType(drId: Int): Int =
        home.post("/DRecord/GetDRecordDetail", mapOf("drId" to drId)).getAsJsonObject("drInfo").getAsJsonObject("drComm").get("currTaskType").asInt

    /** The server's report of a recording (taskId 0: the order's last one). */
    fun detail(drId: Int, taskId: Int): JsonObject = home.post("/DRecord/GetAIQCInfo", mapOf("drId" to drId, "taskId" to taskId))

    fun savedVideo(drId: Int): String = SharePreferencesHelper.getInstance(home.app).getString("drId_video_path$drId")

    /** Starts a screen with the extras as its callers give them. */
    fun <T : Activity> open(type: Class<T>, drId: Int, taskId: Int? = null): T {
        val intent = Intent(home.app, type).putExtra("drId", drId)
        taskId?.let { intent.putExtra("taskId", it) }
        val controller = Robolectric.buildActivity(type, intent).setup()
        opened.add(controller)
        return controller.get().online()
    }

    fun stop() {
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        home.stop()
    }
}

/** The resource an image view shows. */
val ImageView.shownResId: Int get() = shadowOf(drawable).createdFromResId

/** The first view of a type under this one. */
fun <T : View> View.first(type: Class<T>): T? {
    if (type.isInstance(this)) return type.cast(this)
    if (this is ViewGroup) for (k in 0 until childCount) getChildAt(k).first(type)?.let { return it }
    return null
}
