/*
 * Carries one action's batch, type, sequence number and status, and sends it over the room socket
 * once step is set. dispatch sends a copy with a new status as a TYPE_DISPATCH_ACTION command, and
 * reply sends a ReplyActionModel as a TYPE_REPLY_ACTION command; both are tagged with the step's
 * id. When step is null, both do nothing.
 */
package com.meldara.room.task.action

import com.meldara.room.socket.Command
import com.meldara.room.task.step.BaseStep
import com.google.gson.annotations.Expose
import java.io.Serializable

/**
 * This class stands for : Action的每次分派或 接受 结果的数据格式
 * 相同batch指同一批次行为
 */
class ActionModel(
    val batch: Int,
    val type: Int,
    val seq: Int,
    val status: Int,
    val ext: Map<String, Any>? = null
) : Serializable {

    companion object {

        /**
         * 默认匹配batch, 使用-1的batch号表示可匹配任意batch的Action
         */
        const val DEFAULT_BATCH = -1

        const val TYPE_PLAY_VOICE = 1
        const val TYPE_PLAY_ANSWER_TIPS = 2
        const val TYPE_ANSWER = 3

        const val TYPE_SHOW_ID = 4
        const val TYPE_READ_FILE = 5
        const val TYPE_SIGN = 6
        const val TYPE_SIGN_OFFLINE = 7
        const val TYPE_RISK_WORD = 8
        const val TYPE_FACE_CHECK = 9
        const val TYPE_STEP_UPLOAD = 10
        const val TYPE_STEP_FINISH = 11

        const val DISPATCH_STATUS_START = 1
        const val DISPATCH_STATUS_INTERACTIVE = 2
        const val DISPATCH_STATUS_EXEC = 3
        const val DISPATCH_STATUS_RESULT = 4
        const val DISPATCH_STATUS_END = 5

        const val REPLY_STATUS_FAIL = 0
        const val REPLY_STATUS_SUCCESS = 1
        const val REPLY_STATUS_PREVIOUS = 2
        const val REPLY_STATUS_ERROR = 3

        const val RESULT_STATUS_SUCCESS = 0
        const val RESULT_STATUS_FAIL = 1
        const val RESULT_STATUS_ERROR = 2
        const val RESULT_STATUS_EXCEPTION = 9

        /**
         * A missing key falls back to DEFAULT_BATCH, 0 or an empty map, while a value of any other
         * type makes the cast throw ClassCastException.
         */
        fun fromMap(map: Map<String, Any>): ActionModel =
            ActionModel(
                batch = (map["batch"] ?: DEFAULT_BATCH) as Int,
                type = (map["type"] ?: 0) as Int,
                seq = (map["seq"] ?: 0) as Int,
                status = (map["status"] ?: 0) as Int,
                ext = (map["ext"] ?: hashMapOf<String, Any>()) as Map<String, Any>
            )
    }


    /**
     * Because it is transient with both Expose flags off, the step is left out when the model is
     * serialized, so a model built by fromMap has no step until one is assigned.
     */
    @Transient
    @Expose(deserialize = false, serialize = false)
    var step: BaseStep? = null

    /**
     * Reports the failure to the peer as a reply with REPLY_STATUS_ERROR and the message under
     * "msg".
     */
    fun onError(msg: String) {
        step?.let {
            reply(
                REPLY_STATUS_ERROR,
                hashMapOf<String, Any>().apply {
                    put("msg", msg)
                })
        }
    }

    fun dispatch(status: Int, ext: Map<String, Any>? = null) {
        step?.apply {
            val params = hashMapOf<String, Any>()
            params["stepId"] = id
            // The model that is sent is a new instance carrying the new status and ext, so this
            // model's own status stays unchanged.
            params["action"] = ActionModel(batch, this@ActionModel.type, seq, status, ext)

            val command = Command(Command.TYPE_DISPATCH_ACTION, params)
            if (status == DISPATCH_STATUS_INTERACTIVE){
                command.times = 2
                command.ignore = true
            }
            // The send callback ignores both of its arguments, so dispatch returns neither a
            // result nor a failure to its caller.
            recordRoom.sendCommand(command) { _, _ -> }
        }
    }

    fun reply(replyStatus: Int, replyExt: Map<String, Any>? = null) {
        step?.let {
            val params = hashMapOf<String, Any>()
            params["stepId"] = it.id
            params["action"] =
                ReplyActionModel(
                    batch,
                    type,
                    seq,
                    replyStatus,
                    replyExt
                )
            it.recordRoom.sendCommand(Command(Command.TYPE_REPLY_ACTION, params)) { _, _ -> }
        }
    }

    @Transient
    @Expose(deserialize = false, serialize = false)
    var error: ((Throwable) -> Unit)? = null

    /**
     * 判断此命令是否与返回的batch匹配
     * note : 如果本身的batch为-1, 或者匹配的batch为-1
     */
    fun isValid(batch: Int?): Boolean {
        // Example: with this.batch 3, a batch of 3 or -1 matches and 5 does not; with this.batch
        // -1, any non-null batch matches, and null never matches.
        return if (batch == null) false else !(this.batch != batch && batch != DEFAULT_BATCH && this.batch != DEFAULT_BATCH)
    }
}
