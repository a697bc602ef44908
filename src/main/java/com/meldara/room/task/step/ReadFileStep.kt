/*
 * Shows the required documents while the voice text plays. exec builds one parallel action whose
 * second chain holds one read-file action per entry in readCfg.readFileList. The UI reports the
 * scroll offset through dispatchScrollPosition and calls readFinish to reply success.
 */
package com.meldara.room.task.step

import com.meldara.room.RecordRoom
import com.meldara.room.Role
import com.meldara.room.task.ReadCfg
import com.meldara.room.task.action.ActionChain
import com.meldara.room.task.action.ActionModel
import com.meldara.room.task.action.ParallelAction
import java.util.LinkedList

/**
 * @Title:协议核对 必读协议 新增协议
 */
class ReadFileStep(
    recordRoom: RecordRoom,
    id: Int,
    type: Int,
    remoteType: Int,
    roleType: Int,
    role: Role,
    isSilence: Boolean,
    playText: String?,
    val readCfg: ReadCfg?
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
            // Each list index becomes the action's index, so a list of three files pushes
            // read-file actions 0, 1 and 2 in that order.
            readCfg!!.readFileList.indices.forEach {
                push(initAction(ActionModel.TYPE_READ_FILE, it))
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

    //分发协议当前页
    fun dispatchScrollPosition(actionModel: ActionModel, x: Float, y: Float) {
        // The scroll coordinates are sent as floats under the keys x and y.
        val assistData = HashMap<String, Any>()
        assistData["x"] = x
        assistData["y"] = y
        actionModel.dispatch(ActionModel.DISPATCH_STATUS_INTERACTIVE, assistData)
    }

    fun readFinish(actionModel: ActionModel) {
        actionModel.reply(ActionModel.REPLY_STATUS_SUCCESS) //继续往下走
    }

}
