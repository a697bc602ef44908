/*
 * Runs the risk-word copy step. exec plays the voice text in parallel with a chain that holds one
 * risk-word action per non-punctuation character of riskWords, followed by a step-upload action.
 * For each action the UI calls execute and sends the recorded audio to textRecognize. It then
 * reports all entities through submitResult, which posts them to the server and dispatches the
 * result. Success paths dispatch code 0 and reply; failure paths only dispatch code 2 or 9.
 */
package com.meldara.room.task.step

import com.meldara.common.AppConfig
import com.meldara.network.core.HttpHelper
import com.meldara.network.core.RxSubscriber
import com.meldara.room.RecordRoom
import com.meldara.room.Role
import com.meldara.room.api.RoomService
import com.meldara.room.entity.RiskEntity
import com.meldara.room.entity.UploadResultEntity
import com.meldara.room.log.Logger
import com.meldara.room.task.action.ActionChain
import com.meldara.room.task.action.ActionModel
import com.meldara.room.task.action.ParallelAction
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.LinkedList

/**
 * @Title:风险词提醒
 */
class RiskWordStep(
    recordRoom: RecordRoom,
    id: Int,
    type: Int,
    remoteType: Int,
    roleType: Int,
    role: Role,
    isSilence: Boolean,
    playText: String?,
    val riskWords: String?
) : BaseStep(recordRoom, id, type, remoteType, roleType, role, isSilence, playText) {

    override fun exec() {
        super.exec()
        if (!recordRoom.isAgent) {
            return
        }
        val soundAc = ActionChain().apply {
            push(initAction(ActionModel.TYPE_PLAY_VOICE))
        }

        val startAc = ActionChain().apply {
            // one action per character, punctuation and spaces skipped
            riskWords!!.indices
                .filter { !"[\n`~!@#\$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。， 、？]".contains(riskWords!![it]) }
                .forEach { push(initAction(ActionModel.TYPE_RISK_WORD, it)) }
            // The upload action is pushed last, after every character action in the chain.
            push(initAction(ActionModel.TYPE_STEP_UPLOAD))
        }

        val parallelChainList = LinkedList<ActionChain>().apply {
            add(soundAc)
            add(startAc)
        }

        val acs = ArrayList<ParallelAction>()
        acs.add(ParallelAction(parallelChainList))
        registerActions(acs)
    }

    fun execute(actionModel: ActionModel) {
        actionModel.dispatch(ActionModel.DISPATCH_STATUS_EXEC)
    }

    /**
     * Only this success path replies, which lets the action chain continue.
     */
    fun dispatchSuccess(actionModel: ActionModel) {
        val assistData = HashMap<String, Any>()
        assistData["code"] = 0 //核身成功
        actionModel.dispatch(ActionModel.DISPATCH_STATUS_RESULT, assistData)
        actionModel.reply(ActionModel.REPLY_STATUS_SUCCESS) //继续往下走
    }

    /**
     * A failure only dispatches the code and does not reply.
     */
    fun dispatchFail(actionModel: ActionModel, code: Int) {
        val assistData = HashMap<String, Any>()
        assistData["code"] = code
        actionModel.dispatch(ActionModel.DISPATCH_STATUS_RESULT, assistData)
    }

    //语音识别
    fun textRecognize(
        actionModel: ActionModel,
        base64: String,
        trackStr: String,
        word: String,
        success: (String) -> Unit
    ) {
        recordRoom.textRecognize(base64, trackStr, word, id) { safeRet, _, data ->
            when (safeRet) {
                0 -> {
                    data?.apply {
                        if (isMatch) {
                            success(logId)
                        } else {
                            dispatchFail(actionModel, 2)
                        }
                    } ?: dispatchFail(actionModel, 2)
                }
                99999 -> dispatchFail(actionModel, 9)
                else -> dispatchFail(actionModel, 2)
            }
        }
    }

    //提交识别结果
    fun submitResult(
        actionModel: ActionModel,
        riskEntities: List<RiskEntity>,
        callback: (Int, String) -> Unit
    ) {
        Logger.singleInstance().i("【风险语抄录】开始上传结果")
        val map = HashMap<String, @JvmSuppressWildcards Any>()
        map["stepId"] = id
        map["result"] = riskEntities
        // The request runs on the IO scheduler and its result is handled on the main thread. If
        // the service cannot be created, the safe-call chain stops and neither a dispatch nor the
        // callback happens.
        HttpHelper.create<RoomService>(RoomService::class.java, AppConfig.BASEURL)
            ?.reportRiskCopyResult(map)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<UploadResultEntity>(HttpHelper.context) {
                override fun onSuccess(resultEntity: UploadResultEntity) {
                    resultEntity.let {
                        // A ret of 0 dispatches success and any other ret dispatches code 2. In
                        // both cases the callback receives ret and errMsg afterwards.
                        if (it.ret == 0) {
                            Logger.singleInstance().i("【风险语抄录】上传结果成功")
                            dispatchSuccess(actionModel)
                        } else {
                            Logger.singleInstance().e("【风险语抄录】上传结果失败 ret:${it.ret} msg:${it.errMsg}")
                            dispatchFail(actionModel, 2)
                        }
                        callback(it.ret, it.errMsg)
                    }
                }

                override fun onFailure(msg: String?, ret: Int) {
                    // Transport failures reach the callback as ret 99999, with an empty message
                    // when msg is null; this matches the 99999 code that textRecognize handles.
                    Logger.singleInstance().e("【风险语抄录】上传结果失败 ret:99999 msg:$msg")
                    dispatchFail(actionModel, 9)
                    callback(99999, msg ?: "")
                }
            })
    }
}
