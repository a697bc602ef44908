/*
 * On the agent side only, runs a signing step: a voice chain and a sign chain are wrapped together
 * in one ParallelAction, followed by an action that completes one second later, and the list is
 * handed to registerActions. The remaining methods report progress on an ActionModel: confirm
 * sends an exec status, dispatchSuccess and dispatchFail send result codes, and signFile uploads
 * the signed image path for this step. signFile then dispatches success or failure and only
 * afterwards invokes its callback.
 */
package com.meldara.room.task.step

import com.meldara.common.AppConfig
import com.meldara.common.utils.TimerUtil
import com.meldara.network.core.HttpHelper
import com.meldara.network.core.RxSubscriber
import com.meldara.room.RecordRoom
import com.meldara.room.Role
import com.meldara.room.api.RoomService
import com.meldara.room.entity.SignFileEntity
import com.meldara.room.log.Logger
import com.meldara.room.task.action.ActionChain
import com.meldara.room.task.action.ActionModel
import com.meldara.room.task.action.BaseAction
import com.meldara.room.task.action.ParallelAction

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Emitter
import io.reactivex.schedulers.Schedulers

import java.util.LinkedList

class SignStep(
    recordRoom: RecordRoom, id: Int, type: Int, remoteType: Int, roleType: Int, role: Role, isSilence: Boolean,
    playText: String?
) : BaseStep(recordRoom, id, type, remoteType, roleType, role, isSilence, playText) {

    override fun exec() {
        super.exec()
        // Non-agent rooms get only the base behaviour and register no actions.
        if (!recordRoom.isAgent) {
            return
        }
        val soundAc = ActionChain()
        soundAc.push(initAction(ActionModel.TYPE_PLAY_VOICE))
        val signAc = ActionChain()
        signAc.push(initAction(ActionModel.TYPE_SIGN))
        val list = LinkedList<ActionChain>()
        list.add(soundAc)
        list.add(signAc)
        // Order matters: the parallel voice and sign entry comes first and the delayed completion
        // second.
        val actions: MutableList<BaseAction> = ArrayList()
        actions.add(ParallelAction(list))

        // 延时1秒后完成
        actions.add(object : BaseAction() {
            // Emits no ActionModel and only completes after TimerUtil sleeps 1000 ms.
            override  fun subscribe(emitter: Emitter<ActionModel>) {
                TimerUtil.sleep(1000L) {
                    emitter.onComplete()
                }
            }
        })
        registerActions(actions)
    }

    fun confirm(actionModel: ActionModel) {
        // Sends an exec status with an empty payload.
        actionModel.dispatch(ActionModel.DISPATCH_STATUS_EXEC, HashMap<String, Any>())
    }

    fun dispatchSuccess(actionModel: ActionModel) {
        val ackData: MutableMap<String, Any> = HashMap()
        // Code 0 is dispatched as a result before the success reply, so the result goes out ahead
        // of the action being marked finished.
        ackData["code"] = 0
        actionModel.dispatch(ActionModel.DISPATCH_STATUS_RESULT, ackData)
        actionModel.reply(ActionModel.REPLY_STATUS_SUCCESS)
    }

    /**
     * Dispatches only a result carrying the given code and sends no reply.
     */
    fun dispatchFail(actionModel: ActionModel, code: Int) {
        val ackData: MutableMap<String, Any> = HashMap()
        ackData["code"] = code
        actionModel.dispatch(ActionModel.DISPATCH_STATUS_RESULT, ackData)
    }

    /**
     * Sends stepId and signImgUrl (the given path) and handles the response on the main thread;
     * the callback receives the server's ret and errMsg, or 99999 and the failure message (empty
     * when null) when the request itself fails.
     */
    fun signFile(actionModel: ActionModel, path: String, callback: (Int, String) -> Unit) {
        Logger.singleInstance().i( "【文件签名】开始上传结果")
        val params = HashMap<String, Any>()
        params["stepId"] = id
        params["signImgUrl"] = path
        HttpHelper.create(RoomService::class.java, AppConfig.BASEURL)
            .signFile(params)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object :
                RxSubscriber<SignFileEntity>(HttpHelper.getContext()) {
                override fun onSuccess(t: SignFileEntity) {
                    // Any non-zero ret dispatches code 2, and the callback still runs after the
                    // dispatch in both branches.
                    if (t.ret == 0) {
                        // 上传成功
                        Logger.singleInstance().i( "【文件签名】上传结果成功")
                        dispatchSuccess(actionModel)
                    } else {
                        Logger.singleInstance().e( "【文件签名】上传结果失败 ret:${t.ret} msg:${t.errMsg}")
                        dispatchFail(actionModel, 2)
                    }
                    callback(t.ret, t.errMsg)
                }

                override fun onFailure(msg: String?, code: Int) {
                    Logger.singleInstance().e( "【文件签名】上传结果失败 ret:99999 msg:$msg")
                    // A request failure dispatches code 9, which keeps it apart from the
                    // server-rejection code 2.
                    dispatchFail(actionModel, 9)
                    callback(99999, msg?:"")
                }
            })
    }

}
