/*
 * Runs the show-ID step. exec plays the voice text in parallel with one show-ID action per entry
 * in certificateCfg.showFileList. The UI then dispatches the image placement or scroll offsets and
 * ends each action with check, prev, hasProblem or readFinish.
 */
package com.meldara.room.task.step

import com.meldara.room.RecordRoom
import com.meldara.room.Role
import com.meldara.room.task.CertificateCfg
import com.meldara.room.task.action.ActionChain
import com.meldara.room.task.action.ActionModel
import com.meldara.room.task.action.ParallelAction
import com.meldara.room.util.ImgData
import java.util.LinkedList

/**
 * @Title:出示证件 出示证件1 出示证件2
 */
class ShowIdStep(
    recordRoom: RecordRoom,
    id: Int,
    type: Int,
    remoteType: Int, roleType: Int,
    role: Role,
    isSilence: Boolean, playText: String?,
    val certificateCfg: CertificateCfg?
) :
    BaseStep(recordRoom, id, type, remoteType, roleType, role, isSilence, playText) {

    override fun exec() {
        super.exec()
        if (!recordRoom.isAgent) {
            return
        }

        val soundAc = ActionChain().apply {
            push(initAction(ActionModel.TYPE_PLAY_VOICE))
        }

        val showAc = ActionChain().apply {
            // A null config or a null list leaves this chain empty, so only the voice chain runs.
            certificateCfg?.showFileList?.indices?.forEach {
                push(initAction(ActionModel.TYPE_SHOW_ID, it))
            }
        }

        val parallelChainList = LinkedList<ActionChain>().apply {
            add(soundAc)
            add(showAc)
        }

        val acs = ArrayList<ParallelAction>()
        acs.add(ParallelAction(parallelChainList))
        registerActions(acs)
    }

    //分发证件图片的定位
    fun dispatchPosition(actionModel: ActionModel, imgData: ImgData) {
        // Rotation, position and scale are sent under the single-letter keys r, x, y and s.
        val assistData = HashMap<String, Any>()
        assistData["r"] = imgData.rotate
        assistData["x"] = imgData.x
        assistData["y"] = imgData.y
        assistData["s"] = imgData.scale
        actionModel.dispatch(ActionModel.DISPATCH_STATUS_INTERACTIVE, assistData)
    }

    fun check(actionModel: ActionModel) {
        actionModel.reply(ActionModel.REPLY_STATUS_SUCCESS, null)
    }

    /**
     * Replies with the previous status rather than success or fail.
     */
    fun prev(actionModel: ActionModel) {
        actionModel.reply(ActionModel.REPLY_STATUS_PREVIOUS, null)
    }

    fun hasProblem(actionModel: ActionModel) {
        // Unlike the face check failure, this dispatches code 1 and still replies, with fail
        // status.
        val assistData = HashMap<String, Any>()
        assistData["code"] = 1 //核身失败
        actionModel.dispatch(ActionModel.DISPATCH_STATUS_RESULT, assistData)
        actionModel.reply(ActionModel.REPLY_STATUS_FAIL, null) //不用核对往下走
    }

    fun readFinish(actionModel: ActionModel) {
        actionModel.reply(ActionModel.REPLY_STATUS_SUCCESS) //继续往下走
    }

    //分发协议当前页
    fun dispatchScrollPosition(actionModel: ActionModel, x: Float, y: Float) {
        val assistData = HashMap<String, Any>()
        assistData["x"] = x
        assistData["y"] = y
        actionModel.dispatch(ActionModel.DISPATCH_STATUS_INTERACTIVE, assistData)
    }


}
