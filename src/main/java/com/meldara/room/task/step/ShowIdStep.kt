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
            push(initAction(1))
        }

        val showAc = ActionChain().apply {
            // Unlike ReadFileStep, a null config or list is tolerated here and just leaves this
            // chain empty.
            certificateCfg?.showFileList?.indices?.forEach {
                push(initAction(4, it))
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
        val assistData = HashMap<String, Any>()
        // The payload keys are r, x, y and s, read from imgData.
        assistData["r"] = imgData.rotate
        assistData["x"] = imgData.x
        assistData["y"] = imgData.y
        assistData["s"] = imgData.scale
        actionModel.dispatch(2, assistData)
    }

    /**
     * check, prev and hasProblem reply with 1, 2 and 0 respectively.
     */
    fun check(actionModel: ActionModel) {
        actionModel.reply(1, null)
    }

    fun prev(actionModel: ActionModel) {
        actionModel.reply(2, null)
    }

    /**
     * The code-1 dispatch is sent before the reply, so it arrives ahead of the reply.
     */
    fun hasProblem(actionModel: ActionModel) {
        val assistData = HashMap<String, Any>()
        assistData["code"] = 1 //核身失败
        actionModel.dispatch(4, assistData)
        actionModel.reply(0, null) //不用核对往下走
    }

    fun readFinish(actionModel: ActionModel) {
        actionModel.reply(1) //继续往下走
    }

    //分发协议当前页
    fun dispatchScrollPosition(actionModel: ActionModel, x: Float, y: Float) {
        // This payload has the same x/y shape as ReadFileStep.dispatchScrollPosition.
        val assistData = HashMap<String, Any>()
        assistData["x"] = x
        assistData["y"] = y
        actionModel.dispatch(2, assistData)
    }


}
