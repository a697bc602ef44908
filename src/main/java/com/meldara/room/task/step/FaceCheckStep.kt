/*
 * Runs the face verification step. On the agent side, exec registers one parallel action that
 * plays the step's voice text while a face check action runs. The UI then calls dispatch to send
 * the detection area, and calls handlerRoleRecognize to compare the face through recordRoom. The
 * result code is dispatched on the same ActionModel, and only a match replies success so the flow
 * moves on.
 */
package com.meldara.room.task.step

import android.widget.ImageView
import com.meldara.room.RecordRoom
import com.meldara.room.Role
import com.meldara.room.task.action.ActionChain
import com.meldara.room.task.action.ActionModel
import com.meldara.room.task.action.ParallelAction
import com.meldara.room.util.Rect
import com.meldara.room.util.Size
import java.util.LinkedList

/**
 * @Title:人脸核身
 */
class FaceCheckStep(
    recordRoom: RecordRoom,
    id: Int,
    type: Int,
    remoteType: Int, roleType: Int,
    role: Role,
    isSilence: Boolean, playText: String?
) : BaseStep(recordRoom, id, type, remoteType, roleType, role, isSilence, playText) {


    override fun exec() {
        super.exec()
        // Non-agent rooms still run the base setup but register no actions here.
        if (!recordRoom.isAgent) {
            return
        }

        val playTextAc = ActionChain().apply {
            push(initAction(ActionModel.TYPE_PLAY_VOICE))
        }

        val processAc = ActionChain().apply {
            push(initAction(ActionModel.TYPE_FACE_CHECK))

        }

        // Both chains go into one ParallelAction, so the voice and the face check start together
        // rather than one after the other.
        val parallelChainList = LinkedList<ActionChain>().apply {
            add(playTextAc)
            add(processAc)
        }

        val acs = ArrayList<ParallelAction>()
        acs.add(ParallelAction(parallelChainList))
        registerActions(acs)
    }

    //分发活体检测区域
    fun dispatch(actionModel: ActionModel, rect: Rect) {
        // The Rect fields are sent under the short keys x, y, w and h for the interactive
        // dispatch.
        val assistData = HashMap<String, Any>()
        assistData["x"] = rect.x
        assistData["y"] = rect.y
        assistData["w"] = rect.width
        assistData["h"] = rect.height

        actionModel.dispatch(ActionModel.DISPATCH_STATUS_INTERACTIVE, assistData)
    }

    //角色识别
    fun handlerRoleRecognize(
        actionModel: ActionModel,
        box: Size?,
        img: Size?,
        frame: Rect?,
        imageView: ImageView
    ) {
        recordRoom.roleRecognize(id, role, box, img, frame, imageView) { immediateRetValue, _, ret ->
            val assistData = HashMap<String, Any>()
            // A non-zero immediate return means the call itself failed, and it is mapped to code
            // 9, the same as a different-batch result.
            if (immediateRetValue == 0) {
                // Only ret 1 replies. Codes 1 and 9 are dispatched without a reply, so the action
                // is left unanswered, and any other ret with a zero immediate return dispatches
                // nothing.
                when (ret) {
                    1 -> { //本人
                        assistData["code"] = 0 //核身成功
                        actionModel.dispatch(ActionModel.DISPATCH_STATUS_RESULT, assistData)
                        actionModel.reply(ActionModel.REPLY_STATUS_SUCCESS) //继续往下走
                    }
                    2 -> { //非本人
                        assistData["code"] = 1 //核身失败
                        actionModel.dispatch(ActionModel.DISPATCH_STATUS_RESULT, assistData)
                    }
                    3 -> { //非同一批
                        assistData["code"] = 9 //核身失败
                        actionModel.dispatch(ActionModel.DISPATCH_STATUS_RESULT, assistData)
                    }
                }
            } else {
                assistData["code"] = 9 //核身失败
                actionModel.dispatch(ActionModel.DISPATCH_STATUS_RESULT, assistData)
            }
        }
    }



}
