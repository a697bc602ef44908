// Stand-in for a customer's own device in a remote session (the customer's program, not the app): it
// enters the room with its stream through the server, the IM and RTC stand-ins, carries out the
// action of the step that the agent's screen is waiting on it for, and leaves.
package device

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.meldara.common.AppConfig
import com.meldara.common.Const
import com.meldara.common.utils.SharePreferencesHelper
import com.meldara.room.socket.Command
import com.meldara.room.task.action.ActionModel
import com.meldara.room.task.action.ReplyActionModel
import com.meldara.room.task.step.BaseStep
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.trtc.TRTCCloud
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.ByteArrayOutputStream

/**
 * The person manId on their own device in room roomId. It reaches the server with the session
 * stored on the phone (the server stand-in has no customer sessions) and takes part in the IM group
 * and the stream room as user manId with its own stream.
 */
class RemoteMember(private val context: Context, val roomId: Int, val manId: String) {
    private val group = roomId.toString()
    private val http = OkHttpClient()
    private var im: V2TIMManager.Member? = null
    /** The stream (term) this device publishes, kept across a leave so that it comes back as itself. */
    var termId: String? = null
        private set
    /** The steps of the room's task by id, as the customer's program reads them. */
    private val steps = HashMap<Int, JsonObject>()
    /** Actions started for this person and not yet completed, in the order they started. */
    private val pending = LinkedHashMap<String, Pair<Int, ActionModel>>()
    /** Actions carried out and not yet completed: one the agent's side reports failed waits again. */
    private val done = HashMap<String, Pair<Int, ActionModel>>()
    private var strokes = 0

    private val listener = object : V2TIMAdvancedMsgListener() {
        override fun onRecvNewMessage(msg: V2TIMMessage?) {
            if (msg?.elemType != V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) return
            val command = JsonParser.parseString(msg.textElem.text).asJsonObject
            val data = command.getAsJsonObject("data")
            when (command["type"].asInt) {
                // a new step, a pause or return, or the recording's end: what was waited on before is over
                Command.TYPE_DISPATCH_STEP, Command.TYPE_STOP_RECORD, Command.TYPE_STREAM_STATE_IN_RECORDING -> {
                    pending.clear()
                    done.clear()
                }
                Command.TYPE_DISPATCH_ACTION -> {
                    val stepId = data["stepId"].asInt
                    val a = data.getAsJsonObject("action")
                    val key = "$stepId/${a["type"].asInt}/${a["seq"].asInt}"
                    val ext = a.getAsJsonObject("ext")
                    when (a["status"].asInt) {
                        ActionModel.DISPATCH_STATUS_START -> if (a["type"].asInt in OWN_ACTIONS && ext != null && ext["ownManId"]?.asString == manId) {
                            pending[key] = stepId to ActionModel(a["batch"].asInt, a["type"].asInt, a["seq"].asInt, ActionModel.DISPATCH_STATUS_START)
                        }
                        ActionModel.DISPATCH_STATUS_RESULT -> if (ext?.get("code")?.asInt != 0) done.remove(key)?.let { pending[key] = it }
                        ActionModel.DISPATCH_STATUS_END -> {
                            pending.remove(key)
                            done.remove(key)
                        }
                    }
                }
            }
        }
    }

    /** The oldest action waiting on this person ("step/type/seq"), or null. */
    val waitingFor: String? get() = pending.keys.firstOrNull()

    /** Enters the room: the server gives the stream on the first entry; then the IM group and the stream room. */
    fun join(latitude: Double? = null, longitude: Double? = null): String {
        if (termId == null) {
            val body = hashMapOf<String, Any>("roomId" to roomId, "ownerManId" to manId, "participantManId" to listOf(manId), "termType" to 2)
            if (latitude != null && longitude != null) body["location"] = mapOf("latitude" to latitude, "longitude" to longitude)
            termId = post("/DRecord/EnterRoom", body)["termId"].asString
            post("/DRecord/GetRoomTaskInfo", mapOf("roomId" to roomId)).getAsJsonObject("taskInfo")
                .getAsJsonArray("mainProcList").forEach { m ->
                    m.asJsonObject.getAsJsonArray("procList").forEach { p ->
                        p.asJsonObject.getAsJsonArray("stepList").forEach { s -> steps[s.asJsonObject["stepId"].asInt] = s.asJsonObject }
                    }
                }
        }
        val member = V2TIMManager.hostMember(manId).join(group)
        if (member !== im) member.addListener(listener)
        im = member
        TRTCCloud.hostEnterRoom(roomId, termId)
        return termId!!
    }

    /** Leaves the stream room and the IM group, as when the device drops out. */
    fun leave() {
        TRTCCloud.hostExitRoom(roomId, termId)
        im?.leave()
        pending.clear()
        done.clear()
    }

    /**
     * Carries out the oldest action waiting on this person, as the customer's program does: an
     * answer is said (words, else the step's expected answer) and its result reported, a signature
     * or copied character is drawn on the shared board and handed in, the face is checked through
     * the server, a shown or read document is confirmed. Returns what was done, or null when
     * nothing waits.
     */
    fun reply(words: String?): String? {
        val key = pending.keys.firstOrNull() ?: return null
        val (stepId, action) = pending.remove(key)!!.also { done[key] = it }
        val cfg = steps[stepId]?.getAsJsonObject("stepCfg")
        when (action.type) {
            ActionModel.TYPE_ANSWER -> {
                val statement = steps[stepId]?.get("stepType")?.asInt == BaseStep.STEP_TYPE_VOICE_STATEMENT
                val answer = cfg?.getAsJsonObject("answerCfg")
                val said = words ?: if (statement) cfg?.get("statementText")?.asString ?: "" else answer?.get("yesAnswer")?.asString ?: ""
                val code = when {
                    statement -> if (said == cfg?.get("statementText")?.asString) 0 else 1
                    said == answer?.get("yesAnswer")?.asString -> 0
                    said == answer?.get("noAnswer")?.asString -> 1
                    else -> 2
                }
                dispatch(stepId, action, ActionModel.DISPATCH_STATUS_EXEC, null)
                dispatch(stepId, action, ActionModel.DISPATCH_STATUS_INTERACTIVE, mapOf("t" to said))
                dispatch(stepId, action, ActionModel.DISPATCH_STATUS_RESULT, mapOf("code" to code, "voice" to said))
                if (code == 0) reply(stepId, action, ActionModel.REPLY_STATUS_SUCCESS)
                return "said \"$said\" (code $code) at step $stepId"
            }
            ActionModel.TYPE_SIGN, ActionModel.TYPE_RISK_WORD -> {
                im!!.send(group, stroke().toByteArray())
                dispatch(stepId, action, ActionModel.DISPATCH_STATUS_EXEC, emptyMap())
                return "drew and handed in at step $stepId"
            }
            ActionModel.TYPE_FACE_CHECK -> {
                val frame = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
                val jpeg = ByteArrayOutputStream().also { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
                val url = post("/DRecord/uploadPicture", mapOf("imgData" to "data:image/jpeg;base64," + Base64.encodeToString(jpeg, Base64.NO_WRAP), "bizId" to 1001))["picUrl"].asString
                val result = post("/DRecord/faceCheckByPhoto", mapOf("manId" to manId, "roomId" to roomId, "stepId" to stepId, "photoUrl" to url))["result"].asInt
                dispatch(stepId, action, ActionModel.DISPATCH_STATUS_RESULT, mapOf("code" to if (result == 1) 0 else 1))
                if (result == 1) reply(stepId, action, ActionModel.REPLY_STATUS_SUCCESS)
                return "face checked (result $result) at step $stepId"
            }
            else -> {
                reply(stepId, action, ActionModel.REPLY_STATUS_SUCCESS)
                return "confirmed at step $stepId"
            }
        }
    }

    /** One pen stroke across the board, as the board syncs it. */
    private fun stroke(): String {
        val y = 3000 + (strokes++ % 5) * 1000
        val actions = listOf(mapOf("action" to 1, "x" to 2000, "y" to y, "color" to Color.BLACK, "thin" to 200),
            mapOf("action" to 2, "x" to 5000, "y" to y + 800), mapOf("action" to 3, "x" to 8000, "y" to y),
            mapOf("action" to 7, "id" to "$manId-stroke-$strokes"))
        return Gson().toJson(mapOf("boardId" to "", "value" to mapOf("actions" to actions)))
    }

    private fun dispatch(stepId: Int, action: ActionModel, status: Int, ext: Map<String, Any>?) {
        val model = ActionModel(action.batch, action.type, action.seq, status, ext)
        im!!.send(group, Gson().toJson(Command(Command.TYPE_DISPATCH_ACTION, mapOf("stepId" to stepId, "action" to model))))
    }

    private fun reply(stepId: Int, action: ActionModel, status: Int) {
        val model = ReplyActionModel(action.batch, action.type, action.seq, status)
        im!!.send(group, Gson().toJson(Command(Command.TYPE_REPLY_ACTION, mapOf("stepId" to stepId, "action" to model))))
    }

    private fun post(path: String, body: Map<String, Any>): JsonObject {
        val token = SharePreferencesHelper.getInstance(context).getString(Const.TOKEN_KEY)
        val request = Request.Builder().url(AppConfig.BASEURL.trimEnd('/') + path).header("Authorization", token)
            .post(Gson().toJson(body).toRequestBody("application/json".toMediaType())).build()
        val reply = http.newCall(request).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
        check(reply["ret"].asInt == 0) { "$path: ${reply["errmsg"] ?: reply["errMsg"]}" }
        return reply["data"].asJsonObject
    }

    private companion object {
        /** What the customer's device carries out: answer, show id, read, sign, paper sign, copy, face. */
        val OWN_ACTIONS = setOf(ActionModel.TYPE_ANSWER, ActionModel.TYPE_SHOW_ID, ActionModel.TYPE_READ_FILE, ActionModel.TYPE_SIGN,
            ActionModel.TYPE_SIGN_OFFLINE, ActionModel.TYPE_RISK_WORD, ActionModel.TYPE_FACE_CHECK)
    }
}
