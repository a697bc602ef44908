/*
 * Final step. On the agent side, exec registers one ParallelAction holding two chains, one that
 * plays the voice and one that finishes the step. finishRecord acknowledges the finish action with
 * a success reply.
 */
package com.meldara.room.task.step

import com.meldara.room.RecordRoom
import com.meldara.room.Role
import com.meldara.room.task.action.ActionChain
import com.meldara.room.task.action.ActionModel
import com.meldara.room.task.action.ParallelAction
import java.util.LinkedList

/**
 * 结束页
 */
class EndStep(recordRoom: RecordRoom, id: Int, type: Int, remoteType: Int, roleType: Int, role: Role, isSilence: Boolean, playText: String?) : BaseStep(recordRoom, id, type, remoteType, roleType, role, isSilence, playText) {
    override fun exec() {
        super.exec()
        // Non-agent clients only run the base exec.
        if (!recordRoom.isAgent) return
        //对并行的两个action分组
        val soundAc = ActionChain().apply {
            push(initAction(ActionModel.TYPE_PLAY_VOICE))
        }
        val finishAc = ActionChain().apply {
            push(initAction(ActionModel.TYPE_STEP_FINISH))
        }
        registerActions(arrayListOf(
                ParallelAction(LinkedList<ActionChain>().apply {
                    add(soundAc)
                    add(finishAc)
                })
        ))
    }

    /**
     * Only sends a success reply for the given action. No quality-check entry or other state is
     * recorded here.
     */
    fun finishRecord(actionModel: ActionModel) {
        actionModel.reply(ActionModel.REPLY_STATUS_SUCCESS)
    }
}
