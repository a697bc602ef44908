/*
 * Runs a spoken-statement step: the agent side plays a prompt, then records speech and checks the
 * recognized text against statementText. exec and again each register a play-voice action followed
 * by an answer action that carries the number of attempts left. answer starts recognition,
 * dispatches each partial result, and restarts a 5-second timer on every slice; when the timer
 * fires, recognition stops. onResult turns the recognizer outcome into a map through
 * disposesVoiceResult, dispatches it, and replies success only when its code is 0. again and
 * actionChanged share leftTimes and isAgainExecuting, so a new attempt is accepted only after the
 * previous answer has reported a result.
 */
package com.meldara.room.task.step

import android.text.TextUtils
import android.util.Log
import com.meldara.common.utils.GsonUtils
import com.meldara.common.utils.RxTimer
import com.meldara.common.utils.StringUtils
import com.meldara.common.utils.TimerUtil
import com.meldara.common.utils.log.LogUtil
import com.meldara.room.RecordRoom
import com.meldara.room.Role
import com.meldara.room.socket.Command
import com.meldara.room.task.AiQcInfo
import com.meldara.room.task.action.ActionModel
import com.meldara.room.task.action.BaseAction
import com.meldara.room.voice.RecognizeListener
import com.meldara.room.voice.Voice

/**
 * statementText is the reference sentence that each recognized result is compared against.
 */
class SpeechStatementStep(
        recordRoom: RecordRoom, id: Int, type: Int, remoteType: Int, roleType: Int,
        role: Role, isSilence: Boolean, playText: String, val statementText: String)
    : BaseStep(recordRoom, id, type, remoteType, roleType, role, isSilence, playText) {

    companion object {
        //重新作答次数
        const val ANSWER_RETRY_COUNT = 3
    }

    //语音陈述结束定时器
    var timer: RxTimer? = null
    /**
     * exec resets this to 3, and again decrements it before registering, so the "times" values
     * sent by the three retries are 2, 1 and 0; after that, again does nothing.
     */
    private var leftTimes = ANSWER_RETRY_COUNT//剩余作答次数
    /**
     * again sets this, and actionChanged clears it when an answer action reports a result, so
     * repeated again calls in between cannot queue extra attempts.
     */
    private var isAgainExecuting = false//防止频繁触发

    override fun clear() {
        super.clear()
        // Cancelling here keeps a pending 5-second stop from firing on recognition after the step
        // is cleared.
        timer?.cancel()
        timer = null
    }

    override fun exec() {
        super.exec()
        // Only the agent side registers actions; other roles return right after the base exec.
        if (!recordRoom.isAgent) return
        leftTimes = ANSWER_RETRY_COUNT
        isAgainExecuting = false
        val actionList: MutableList<BaseAction> = mutableListOf()
        val hashMap = HashMap<String, Any>()
        hashMap["times"] = leftTimes
        actionList.add(initAction(ActionModel.TYPE_PLAY_VOICE))
        actionList.add(initAction(ActionModel.TYPE_ANSWER, 0, hashMap))
        registerActions(actionList)
    }

    override fun again() {
        // Recognition is cancelled before the agent check, so every side stops listening even when
        // no retry gets registered.
        recordRoom.voiceCancelRecognize()
        if (!recordRoom.isAgent) return
        if (isAgainExecuting || leftTimes <= 0) return
        isAgainExecuting = true
        leftTimes--
        val actionList: MutableList<BaseAction> = mutableListOf()
        val hashMap = HashMap<String, Any>()
        hashMap["times"] = leftTimes
        actionList.add(initAction(ActionModel.TYPE_PLAY_VOICE))
        actionList.add(initAction(ActionModel.TYPE_ANSWER, 0, hashMap))
        registerActions(actionList)
    }

    override fun actionChanged(action: ActionModel) {
        super.actionChanged(action)
        if (action.type == ActionModel.TYPE_ANSWER && action.status == ActionModel.DISPATCH_STATUS_RESULT) {
            isAgainExecuting = false
        }
    }

    override fun reExec() {
        recordRoom.voiceCancelRecognize()
        val cmdParams = HashMap<String, Any>()
        cmdParams["stepId"] = id
        // Asks the server to restart this step by its id; the empty callback ignores the reply.
        recordRoom.sendCommand(Command(Command.TYPE_STEP_RESTART, cmdParams)) { _, _ -> }
    }

    fun nextStep(actionModel: ActionModel) {
        // Records an answer-content-not-match QC entry stamped with the room's current keyframe
        // before replying success.
        qcList.add(AiQcInfo(AiQcInfo.TYPE_ANSWER_CONTENT_NOT_MATCH, AiQcInfo.getAIQcTypeDesc(AiQcInfo.TYPE_ANSWER_CONTENT_NOT_MATCH), "", "", recordRoom.recordKeyframe))
        actionModel.reply(ActionModel.REPLY_STATUS_SUCCESS)
    }

    fun answer(actionModel: ActionModel) {
        recordRoom?.voiceRecognize(Voice.VOICE_LENGTH_60000, object : RecognizeListener {
            override fun onStartRecord() {
                // Remote audio is muted when this client is the owner or is not the one executing
                // the action; it is unmuted only for an executing non-owner.
                if (isOwner || !isExecuteOwner(actionModel)) {
                    recordRoom.muteAllRemoteAudio(true)
                } else {
                    recordRoom.muteAllRemoteAudio(false)
                }
                actionModel.dispatch(
                        ActionModel.DISPATCH_STATUS_EXEC,
                        null
                )
            }

            override fun onSliceSuccess(result: String) {
                //收到识别片段后重新开始静音计时
                startTimer()
                val sliceData: MutableMap<String, Any> = mutableMapOf()
                sliceData["t"] = result
                actionModel.dispatch(
                        ActionModel.DISPATCH_STATUS_INTERACTIVE,
                        sliceData
                )
                Log.d("Dragon", "收集到了语音描述：$result")
            }

            override fun onSegmentSuccess(result: String) {

            }

            override fun onResult(ret: Int, errorMsg: String, result: String?) {
                // Remote audio is restored whatever the recognition outcome.
                recordRoom.muteAllRemoteAudio(false)
                val resultMap = disposesVoiceResult(ret, errorMsg, result)
                actionModel.dispatch(ActionModel.DISPATCH_STATUS_RESULT, resultMap)
                // Codes 1 and 9 dispatch the result without a reply, which leaves a retry through
                // again possible.
                if (resultMap["code"] == 0) actionModel.reply(ActionModel.REPLY_STATUS_SUCCESS)
            }
        })
    }

    fun disposesVoiceResult(ret: Int, msg: String, result: String?): HashMap<String, Any> {
        val results = result ?: ""
        val resultMap = HashMap<String, Any>()
        resultMap["voice"] = results
        // VOICE_CODE_ERROR, VOICE_CODE_ERROR_CANT and any unknown code all give code 9;
        // VOICE_CODE_ERROR_CANT also replaces "voice" with a message asking the user to tap next
        // manually. A success with empty text gives code 1.
        when (ret) {
            Voice.VOICE_CODE_ERROR -> resultMap["code"] = 9
            Voice.VOICE_CODE_ERROR_CANT -> {
                resultMap["code"] = 9
                resultMap["voice"] = "代理人手机不支持语音识别，请手动点下一步完成录制"
            }
            Voice.VOICE_CODE_SUCCESS -> if (TextUtils.isEmpty(result)) {
                //没有语音结果，重说
                resultMap["code"] = 1
            } else {
                // If the returned map has any entry, the result is code 1, with the filtered map
                // stored as JSON under "map"; an empty map gives code 0.
                val each = StringUtils.eachCorrespondingLocation(result ?: "", statementText)
                if (each.size > 0) {
                    //有结果
                    resultMap["code"] = 1
                    val json = GsonUtils.toJson(disposeMapData(each))
                    resultMap["map"] = json
                } else {
                    //没有结果
                    resultMap["code"] = 0
                }
            }
            else -> resultMap["code"] = 9
        }
        return resultMap
    }

    fun startTimer() {
        LogUtil.d("Dragon", "startTimer启动")
        // The old timer is cancelled first so that only one stop is ever pending.
        timer?.cancel()
        timer = null
        timer = createTimer()
    }

    /**
     * 创建一个5秒定时器
     */
    private fun createTimer(): RxTimer {
        return TimerUtil.sleep(5000L) {
            recordRoom.voiceStopRecognize()
        }
    }

    /**
     * Keeps only entries whose Boolean is non-null, for example {0:("a",true),1:("b",null)}
     * becomes {0:true}.
     */
    private fun disposeMapData(hashMap: HashMap<Int, Pair<String, Boolean?>>): HashMap<Int, Boolean> {
        val hash = HashMap<Int, Boolean>()
        hashMap.forEach {
            if (it.value.second != null) hash[it.key] = it.value.second!!
        }
        return hash
    }

    /**
     * Applies the same comparison and null filtering to any pair of strings without going through
     * recognition.
     */
    fun getEachMap(target: String, correspondence: String): HashMap<Int, Boolean> {
        return disposeMapData(StringUtils.eachCorrespondingLocation(target, correspondence))
    }
}
