/*
 * Yes-or-no question step. On the agent side, exec registers three actions: play the question,
 * play the answer tips and recognize the answer. It also adds a listener that plays the tips when
 * this step's tips action dispatches its start. answer records speech, sorts it by yesAnswer and
 * noAnswer and dispatches the result. again repeats the tips and answer actions a limited number
 * of times. reExec and retry only send step restart or retry commands to the room.
 */
package com.meldara.room.task.step

import com.meldara.common.utils.TimerUtil
import com.meldara.room.RecordRoom
import com.meldara.room.Role
import com.meldara.room.listener.MessageListener
import com.meldara.room.socket.Command
import com.meldara.room.task.AiQcInfo
import com.meldara.room.task.action.ActionModel
import com.meldara.room.voice.RecognizeListener
import com.meldara.room.voice.Voice

/**
 * 是否
 */
class AnswerStep(recordRoom: RecordRoom, id: Int, type: Int, remoteType: Int, roleType: Int, role: Role, isSilence: Boolean, playText: String, val yesAnswer: String, val noAnswer: String) : BaseStep(recordRoom, id, type, remoteType, roleType, role, isSilence, playText) {


    /**
     * Rounds of again that remain, reset to 3 by exec. Example: exec registers the answer with
     * times 3, the first again lowers it to 2 and registers times 2, and after three rounds it is
     * 0, so again returns at once.
     */
    private var leftTimes: Int = 3
    /**
     * True from again until the answer action dispatches its result, so repeated again calls in
     * between are ignored.
     */
    private var isAgainExecuting: Boolean = false

    companion object {
        const val ANSWER_RETRY_COUNT = 3
    }

    private val msgListener = object : MessageListener {
        override fun onReceiveCommand(command: Command) {
            when (command.type) {
                Command.TYPE_DISPATCH_ACTION -> {
                    if (id != command.data?.get("stepId")) return
                    // The action may arrive as a deserialized map or as an ActionModel object. Its
                    // step is set to this step before it is used.
                    val action = (if (command.data?.get("action") is Map<*, *>) {
                        ActionModel.fromMap(command.data?.get("action") as Map<String, Any>)
                    } else {
                        command.data?.get("action") as ActionModel
                    }).apply {
                        step = this@AnswerStep
                    }
                    // Only the agent plays the tips, and only when the tips action starts.
                    if (recordRoom.isAgent && action.status == ActionModel.DISPATCH_STATUS_START && action.type == ActionModel.TYPE_PLAY_ANSWER_TIPS) {
                        playTips(action)
                    }
                }
            }
        }
    }

    override fun clear() {
        super.clear()
        recordRoom.removeMsgListener(msgListener)
    }

    override fun exec() {
        super.exec()
        if (!recordRoom.isAgent) return
        leftTimes = ANSWER_RETRY_COUNT
        isAgainExecuting = false
        recordRoom.addMsgListener(msgListener)
        registerActions(arrayListOf(
            initAction(ActionModel.TYPE_PLAY_VOICE),
            initAction(ActionModel.TYPE_PLAY_ANSWER_TIPS),
            initAction(ActionModel.TYPE_ANSWER, 0, hashMapOf(
                "times" to leftTimes
            ))
        ))
    }

    override fun actionChanged(action: ActionModel) {
        super.actionChanged(action)
        if (action.type == ActionModel.TYPE_ANSWER && action.status == ActionModel.DISPATCH_STATUS_RESULT) {
            isAgainExecuting = false
        }
    }

    override fun again() {
        // Skipped on non-agent clients, while a round is still pending, or once leftTimes reaches
        // 0.
        if (!recordRoom.isAgent || isAgainExecuting || leftTimes <= 0) return
        isAgainExecuting = true
        leftTimes--
        registerActions(arrayListOf(
            initAction(ActionModel.TYPE_PLAY_ANSWER_TIPS),
            initAction(ActionModel.TYPE_ANSWER, 0, hashMapOf(
                "times" to leftTimes
            ))
        ))
    }

    override fun reExec() {
        val data = HashMap<String, Any>()
        data["stepId"] = id
        recordRoom.sendCommand(Command(Command.TYPE_STEP_RESTART, data)
        ) { _, _ -> }
    }

    override fun retry() {
        val data = HashMap<String, Any>()
        data["stepId"] = id
        recordRoom.sendCommand(Command(Command.TYPE_STEP_RETRY, data)
        ) { _, _ -> }
    }

    fun nextStep(actionModel: ActionModel) {
        // Records an answer-not-match quality-check entry at the room's current keyframe before
        // acknowledging the action.
        val qc = AiQcInfo(AiQcInfo.TYPE_ANSWER_NOT_MATCH, AiQcInfo.getAIQcTypeDesc(AiQcInfo.TYPE_ANSWER_NOT_MATCH), "", "", recordRoom.recordKeyframe)
        qcList.add(qc)
        // 回复已完成
        actionModel.reply(ActionModel.REPLY_STATUS_SUCCESS)
    }

    internal fun playTips(actionModel: ActionModel) {
        val playText = "请${Role.getRoleTypeName(roleType)}回答：$yesAnswer 或 $noAnswer"
        // The result with the playback code is dispatched first. Code 0 then replies success, and
        // any other code fails the action.
        recordRoom.voicePlay(playText) { code, _ ->
            actionModel.dispatch(ActionModel.DISPATCH_STATUS_RESULT, hashMapOf<String, Any>(
                "code" to code
            ))
            if (code == 0) {
                actionModel.reply(ActionModel.REPLY_STATUS_SUCCESS, null)
            } else {
                actionModel.onError("语音提示播报失败")
            }
        }
    }

    fun answer(actionModel: ActionModel, success: () -> Unit) {
        recordRoom.voiceRecognize(Voice.VOICE_LENGTH_5000, object : RecognizeListener {
            override fun onStartRecord() {
                // During recording, remote audio is muted when isOwner is true or isExecuteOwner
                // is false for this action, and unmuted otherwise. onResult always unmutes.
                if (isOwner || !isExecuteOwner(actionModel)) {
                    recordRoom.muteAllRemoteAudio(true)
                } else {
                    recordRoom.muteAllRemoteAudio(false)
                }
                actionModel.dispatch(ActionModel.DISPATCH_STATUS_EXEC, null)
            }

            override fun onSliceSuccess(slice: String) {
                val data = HashMap<String, Any>()
                // ASCII and full-width punctuation and spaces are stripped before the partial text
                // is sent.
                data["t"] = slice.replace("[!;,.?！；。， 、？]".toRegex(), "")
                actionModel.dispatch(ActionModel.DISPATCH_STATUS_INTERACTIVE, data)
            }

            override fun onResult(code: Int, msg: String, message: String?) {
                recordRoom.muteAllRemoteAudio(false)
                val data = HashMap<String, Any>()
                val voice = if (message.isNullOrEmpty()) {
                    ""
                } else {
                    message.replace("[!;,.?！；。， 、？]".toRegex(), "")
                }
                data["voice"] = voice
                when (code) {
                    Voice.VOICE_CODE_SUCCESS -> {
                        // Code 0 is yes, 1 is no and 2 is anything else. Example: with yesAnswer
                        // 是, the voice 是是 is not equal but matches the repeated-yes pattern, so it
                        // gets 0. Only yesAnswer is accepted in repeated form.
                        val codeVoice = when (voice) {
                            yesAnswer -> {
                                0
                            }
                            noAnswer -> {
                                1
                            }
                            else -> {
                                if (Regex("^(${Regex.escape(yesAnswer)})+$").matches(voice)) {
                                    0
                                } else {
                                    2
                                }
                            }
                        }
                        data["code"] = codeVoice
                    }
                    Voice.VOICE_CODE_ERROR_CANT -> {
                        // Failures get code 9. When recognition is unsupported, the voice text
                        // tells the agent to finish the recording with the next-step button.
                        data["code"] = 9
                        data["voice"] = "代理人手机不支持语音识别，请手动点下一步完成录制"
                    }
                    else -> data["code"] = 9
                }
                actionModel.dispatch(ActionModel.DISPATCH_STATUS_RESULT, data)
                // Only a yes answer calls success, after 500 ms. Codes 1, 2 and 9 only dispatch
                // the result.
                if (data["code"] == 0) {
                    TimerUtil.sleep(500) { success() }
                }
            }
        })
    }
}
