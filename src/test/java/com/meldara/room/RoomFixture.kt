package com.meldara.room

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.mediapipe.solutions.facedetection.FaceDetection
import com.meldara.common.AppConfig
import com.meldara.common.Const
import com.meldara.common.utils.SharePreferencesHelper
import com.meldara.network.core.HttpHelper
import com.meldara.network.core.NetConfig
import com.meldara.room.listener.RoomListener
import com.meldara.room.task.Task
import com.meldara.room.task.checkInABoxCfg
import com.tencent.aai.AAIClient
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloudtts.LongTextTTS.LongTextTtsController
import com.tencent.trtc.TRTCCloud
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import server.StubServer
import java.time.Duration

/** Runs the main looper (and its clock) until cond holds, while background threads do their part. */
internal fun idleUntil(what: String, timeoutMs: Long = 20_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(5)
    }
}

/** Runs the main looper for ms of real time. */
internal fun idleFor(ms: Long) {
    val end = System.currentTimeMillis() + ms
    idleUntil("$ms ms", ms + 5_000) { System.currentTimeMillis() >= end }
}

/**
 * The agent 10001 logged in on a fresh server stand-in, with a recording room for one order, and
 * the app set up to reach it as it is at start (settings, HTTP, token). The stand-ins run fast:
 * speech takes no time, and every camera sees everyone.
 */
internal class RoomFixture(drId: Int, remoteType: Int) {
    val server: StubServer = StubServer(0).start()
    val app: Application = ApplicationProvider.getApplicationContext()
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val roomId: Int
    /** Everyone of the order as the room's roles. */
    val roles: List<Role>
    private val http = OkHttpClient()
    private var token = ""

    init {
        V2TIMManager.hostReset()
        TRTCCloud.hostReset()
        AAIClient.hostReset()
        AAIClient.hostMillisPerChar = 0
        LongTextTtsController.hostMillisPerChar = 0
        FaceDetection.hostFaceCount = 3
        AppConfig.initEnvironmentConfig(app)
        AppConfig.BASEURL = server.baseUrl()
        NetConfig.init(app)
        HttpHelper.init(app, server.baseUrl())
        HttpHelper.init()
        val cert = "110105198503123010"
        val faceCheckId = post("/DRAgentUser/getFaceCheckParam", mapOf("certificate" to cert, "scene" to "5"))
            .getAsJsonObject("faceCheckParam")["faceCheckId"].asString
        val login = post("/DRAgentUser/login", mapOf("scene" to "5", "certificate" to cert, "faceCheckId" to faceCheckId))
        token = "Bearer " + login["access_token"].asString
        SharePreferencesHelper.getInstance(app).syncPutString(Const.TOKEN_KEY, token)
        val room = post("/DRecord/CreateRoom", mapOf("drId" to drId, "remoteType" to remoteType, "taskType" to 1))
        roomId = room["roomId"].asInt
        roles = room.getAsJsonArray("allMan").map {
            val man = it.asJsonObject
            Role(man["manId"].asString, man["name"].asString, man.getAsJsonArray("partRoleTypeList").map { t -> t.asInt }, null)
        }
    }

    /** A terminal entering the room: its stream (term) id, stream signature and IM signature. */
    fun enter(owner: String, participants: List<String>): Triple<String, String, String> {
        val term = post("/DRecord/EnterRoom", mapOf("roomId" to roomId, "ownerManId" to owner, "participantManId" to participants))
        val sig = term.getAsJsonObject("sigInfo")
        return Triple(term["termId"].asString, sig["trtcUserSig"].asString, sig["trtcTermOwnerUserSig"].asString)
    }

    /** The option the environment check builds for a terminal of owners (all roles when null). */
    fun option(remoteType: Int, owners: List<Role>? = null, box: checkInABoxCfg = checkInABoxCfg(30, 3, 6)): RoomOption {
        val mine = owners ?: roles
        val (termId, streamSig, imSig) = enter(mine.first().roleId, mine.map { it.roleId })
        return RoomOption(remoteType, 1, mine.first().roleId, imSig, termId, streamSig, 0,
            AppConfig.VOICE_SECRET_ID, AppConfig.VOICE_SECRET_KEY, "", roles, mine, box)
    }

    fun task(json: String): Task = Gson().fromJson(json, Task::class.java)

    fun stop() {
        server.stop()
    }

    private fun post(path: String, body: Map<String, Any?>): JsonObject {
        val request = Request.Builder().url(server.baseUrl() + path)
            .header("Authorization", token)
            .post(Gson().toJson(body).toRequestBody("application/json".toMediaType())).build()
        val reply = http.newCall(request).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
        check(reply["ret"].asInt == 0) { "$path: $reply" }
        return reply["data"].asJsonObject
    }
}

/** Records what the room tells its screen. */
internal class RoomEvents : RoomListener {
    val streams = mutableListOf<Int>()
    val together = mutableListOf<String>()
    val errors = mutableListOf<String>()

    override fun onStreamChanged(streamList: List<VideoStream>, json: String?) {
        streams += streamList.size
    }

    override fun onStreamChangedInRecording(count: Int, json: String?) {}

    override fun onTogetherStatusChanged(finished: Boolean, userCount: Int, totalCount: Int, statuses: Map<String, Boolean>, code: Int) {
        together += "$finished $userCount/$totalCount $code"
    }

    override fun onRemoteUserLeft(stream: VideoStream) {}

    override fun userOnTickedOffline() {}

    override fun onGroupDismissed() {}

    override fun onError(code: Int, msg: String) {
        errors += "$code $msg"
    }

    override fun onSocketConnectError(code: Int, msg: String?) {}
}
