/*
 * On the agent side, runs a spoken yes/no confirmation: a chain plays the voice, plays a tip
 * naming yesAnswer and noAnswer, then records an answer, while a second chain shows an id in
 * parallel. A message listener added in exec and removed in clear picks up TYPE_DISPATCH_ACTION
 * commands for this step and plays the tip when a start status arrives. leftTimes and
 * isAgainExecuting gate again(), which re-registers tips plus answer at most ANSWER_RETRY_COUNT
 * times and only one at a time, with actionChanged releasing the flag on an answer result.
 * answer() records speech, streams cleaned partial text, and turns the final text into result
 * codes 0, 1, 2 or 9, calling success only for 0.
 */
package com.meldara.room.task.step

import com.meldara.common.utils.TimerUtil
import com.meldara.room.RecordRoom
import com.meldara.room.Role
import com.meldara.room.listener.MessageListener
import com.meldara.room.socket.Command
import com.meldara.room.task.AiQcInfo
import com.meldara.room.task.SignImgCfg
import com.meldara.room.task.action.ActionChain
import com.meldara.room.task.action.ActionModel
import com.meldara.room.task.action.BaseAction
import com.meldara.room.task.action.ParallelAction
import com.meldara.room.util.ImgData
import com.meldara.room.voice.RecognizeListener
import com.meldara.room.voice.Voice

import java.util.LinkedList

class SignatureConfirmationStep(
    recordRoom: RecordRoom, id: Int, type: Int, remoteType: Int, roleType: Int, role: Role, isSilence: Boolean,
    playText: String?, val signImgCfg: SignImgCfg?, val yesAnswer: String, val noAnswer: String
) : BaseStep(recordRoom, id, type, remoteType, roleType, role, isSilence, playText) {

    companion object {
        /**
         * exec resets leftTimes to this value and each again() subtracts one, capping retries per
         * exec.
         */
        const val ANSWER_RETRY_COUNT = 3
    }
    private var leftTimes: Int = ANSWER_RETRY_COUNT
    /**
     * Set when a retry is registered and cleared by an answer result in actionChanged; again()
     * calls in between are ignored.
     */
    private var isAgainExecuting: Boolean = false
    private val msgListener = object :
        MessageListener {
        override fun onReceiveCommand(command: Command) {
            if (command.type == Command.TYPE_DISPATCH_ACTION) {
                // Commands without data or for another stepId are dropped.
                val data = command.data?:return
                if (data["stepId"] != id) {
                    return
                }
                // The action may come as a map, rebuilt with fromMap, or already as an
                // ActionModel.
                val actionModel = if (data["action"] is Map<*, *>) {
                    ActionModel.fromMap(data["action"] as Map<String, Any>)
                } else {
                    data["action"]!! as ActionModel
                }
                actionModel.step = this@SignatureConfirmationStep
                // Only the agent plays tips, and only for a start status on the tips action type.
                if (recordRoom.isAgent && actionModel.status == ActionModel.DISPATCH_STATUS_START && actionModel.type == ActionModel.TYPE_PLAY_ANSWER_TIPS) {
                    playTips(actionModel)
                }
            }
        }
    }

    override fun clear() {
        super.clear()
        // Undoes the listener registration made in exec.
        recordRoom.removeMsgListener(msgListener)
    }

    override fun exec() {
        super.exec()
        if (!recordRoom.isAgent) {
            return
        }
        // Resetting here gives every run of the step a full set of retries and a free retry flag.
        leftTimes = ANSWER_RETRY_COUNT
        isAgainExecuting = false
        recordRoom.addMsgListener(msgListener)
        val data = HashMap<String, Any>()
        data["times"] = leftTimes
        val answerAc = ActionChain()
        answerAc.push(initAction(ActionModel.TYPE_PLAY_VOICE))
        answerAc.push(initAction(ActionModel.TYPE_PLAY_ANSWER_TIPS))
        // The answer action carries times, which is leftTimes (3 on a fresh exec).
        answerAc.push(initAction(ActionModel.TYPE_ANSWER, 0, data))

        val showAc = ActionChain()
        showAc.push(initAction(ActionModel.TYPE_SHOW_ID))
        val list = LinkedList<ActionChain>()
        list.add(answerAc)
        list.add(showAc)
        val actions = ArrayList<ParallelAction>()
        actions.add(ParallelAction(list))
        registerActions(actions)
    }

    override fun again() {
        // Returns silently when not the agent, while a retry is pending, or when no retries
        // remain; after exec, three retries each followed by an answer result send times 2, 1 and
        // 0, and a fourth call does nothing.
        if (!recordRoom.isAgent) {
            return
        }
        if (isAgainExecuting) {
            return
        }
        if (leftTimes <= 0) {
            return
        }
        isAgainExecuting = true
        leftTimes -= 1
        // A retry skips the opening voice and id display and registers tips and answer as a plain
        // list without ParallelAction.
        val actions: MutableList<BaseAction> = ArrayList()
        val data = HashMap<String, Any>()
        data["times"] = leftTimes
        actions.add(initAction(ActionModel.TYPE_PLAY_ANSWER_TIPS))
        actions.add(initAction(ActionModel.TYPE_ANSWER, 0, data))
        registerActions(actions)
    }

    override fun actionChanged(action: ActionModel) {
        super.actionChanged(action)
        if (action.type == ActionModel.TYPE_ANSWER && action.status == ActionModel.DISPATCH_STATUS_RESULT) {
            isAgainExecuting = false
        }
    }

    fun nextStep(actionModel: ActionModel, isTouchNextBt: Boolean) {
        // A manual next adds an answer-not-match QC entry with the current keyframe; the reply is
        // success either way.
        if (isTouchNextBt) {
            qcList.add(AiQcInfo(AiQcInfo.TYPE_ANSWER_NOT_MATCH, AiQcInfo.getAIQcTypeDesc(AiQcInfo.TYPE_ANSWER_NOT_MATCH), "", "", recordRoom.recordKeyframe))
        }
        actionModel.reply(ActionModel.REPLY_STATUS_SUCCESS)
    }

    fun playTips(actionModel: ActionModel) {
        val text = "请" + Role.getRoleTypeName(roleType) + "回答：" + this.yesAnswer + " 或 " + this.noAnswer
        recordRoom?.voicePlay(text) { code, _ ->
            val ackData = HashMap<String, Any>()
            ackData["code"] = code
            actionModel.dispatch(ActionModel.DISPATCH_STATUS_RESULT, ackData)
            // The result code is dispatched first; code 0 then replies success and any other code
            // calls onError.
            if (code == 0) {
                actionModel.reply(ActionModel.REPLY_STATUS_SUCCESS, null)
            } else {
                actionModel.onError("语音提示播报失败")
            }
        }
    }

    fun dispatchPosition(actionModel: ActionModel, imgData: ImgData) {
        val data = HashMap<String, Any>()
        // Image rotate, x, y and scale go out under keys r, x, y and s as an interactive update.
        data["r"] = imgData.rotate
        data["x"] = imgData.x
        data["y"] = imgData.y
        data["s"] = imgData.scale
        actionModel.dispatch(ActionModel.DISPATCH_STATUS_INTERACTIVE, data)
    }

    fun answer(actionModel: ActionModel, success: () -> Unit) {
        recordRoom.voiceRecognize(Voice.VOICE_LENGTH_5000, object : RecognizeListener {
            override fun onStartRecord() {
                // Remote audio stays on only when isOwner is false and isExecuteOwner(actionModel)
                // is true; otherwise it is muted while recording, and onResult always unmutes.
                if (!isOwner && isExecuteOwner(actionModel)) {
                    recordRoom.muteAllRemoteAudio(false)
                } else {
                    recordRoom.muteAllRemoteAudio(true)
                }
                actionModel.dispatch(ActionModel.DISPATCH_STATUS_EXEC, null)
            }

            override fun onSliceSuccess(result: String) {
                val data = HashMap<String, Any>()
                // Strips the listed ASCII and full-width punctuation and spaces, so "yes, ok." is
                // sent as "yesok".
                data["t"] = result.replace("[!;,.?！；。， 、？]".toRegex(), "")
                actionModel.dispatch(ActionModel.DISPATCH_STATUS_INTERACTIVE, data)
            }

            override fun onResult(code: Int, msg: String, result: String?) {
                recordRoom.muteAllRemoteAudio(false)
                val data = HashMap<String, Any>()
                // A null or empty result becomes an empty string; the cleaned final text is also
                // sent as an interactive update before the result.
                var voice = if (result.isNullOrEmpty()) "" else result.replace("[!;,.?！；。， 、？]".toRegex(), "")
                data["voice"] = voice
                val sliceData = HashMap<String, Any>()
                sliceData["t"] = voice
                actionModel.dispatch(ActionModel.DISPATCH_STATUS_INTERACTIVE, sliceData)
                if (code != Voice.VOICE_CODE_SUCCESS) {
                    // Every non-success code yields 9; VOICE_CODE_ERROR_CANT also replaces voice
                    // with a message telling the user to press next manually.
                    when (code) {
                        Voice.VOICE_CODE_ERROR_CANT -> {
                            data["code"] = 9
                            data["voice"] = "代理人手机不支持语音识别，请手动点下一步完成录制"
                        }
                        else -> {
                            data["code"] = 9
                        }
                    }
                } else {
                    // An exact yesAnswer gives 0 and an exact noAnswer 1; otherwise 0 only if
                    // voice is yesAnswer repeated one or more times (escaped, so its characters
                    // match literally), else 2. With yesAnswer "yes", "yesyes" gives 0 and "yesno"
                    // gives 2.
                    var voiceStatus = when (voice) {
                        yesAnswer -> {
                            0
                        }
                        noAnswer -> {
                            1
                        }
                        else -> {
                            if (Regex("^(${Regex.escape(yesAnswer)})+\$").matches(voice)) {
                                0
                            } else {
                                2
                            }
                        }
                    }
                    data["code"] = voiceStatus
                }

                actionModel.dispatch(ActionModel.DISPATCH_STATUS_RESULT, data)
                // Only code 0 calls success, after a 500 ms delay; codes 1, 2 and 9 just dispatch
                // the result.
                if (data["code"] == 0) {
                    TimerUtil.sleep(500L) {
                        success()
                    }
                }
            }
        })
    }

}
