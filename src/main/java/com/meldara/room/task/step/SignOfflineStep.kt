/*
 * Runs the offline-agreement signing step. On the agent side, exec starts the voice chain and a
 * single sign-offline chain together in one parallel action. signAndReadFinish replies success
 * once signing and reading are done.
 */
package com.meldara.room.task.step

import com.meldara.room.RecordRoom
import com.meldara.room.Role
import com.meldara.room.task.action.ActionChain
import com.meldara.room.task.action.ActionModel
import com.meldara.room.task.action.ParallelAction
import java.util.LinkedList

/**
 * @Title:签署线下协议 签署居间协议
 */
class SignOfflineStep(
    recordRoom: RecordRoom,
    id: Int,
    type: Int,
    remoteType: Int,
    roleType: Int,
    role: Role,
    isSilence: Boolean,
    playText: String?
) : BaseStep(recordRoom, id, type, remoteType, roleType, role, isSilence, playText) {

    override fun exec() {
        super.exec()
        if (!recordRoom.isAgent) {
            return
        }
        val soundAc = ActionChain().apply { //0.第一步播放文言
            push(initAction(ActionModel.TYPE_PLAY_VOICE))
        }
        val signAc = ActionChain().apply { //1.第二步签名
            push(initAction(ActionModel.TYPE_SIGN_OFFLINE))
        }

        val parallelChainList = LinkedList<ActionChain>().apply {
            add(soundAc)
            add(signAc)
        }

        val acs = ArrayList<ParallelAction>()
        acs.add(ParallelAction(parallelChainList))
        registerActions(acs)
    }

    /**
     * In this class this is the only reply for the sign action, so the step advances only when it
     * is called.
     */
    fun signAndReadFinish(actionModel: ActionModel) {
        actionModel.reply(ActionModel.REPLY_STATUS_SUCCESS) //继续往下走
    }

}
