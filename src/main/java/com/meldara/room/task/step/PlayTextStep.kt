/*
 * Plays the step's voice text. On the agent side, exec registers a single play-voice action that
 * is not wrapped in a parallel chain; other roles only run the base exec.
 */
package com.meldara.room.task.step

import com.meldara.room.RecordRoom
import com.meldara.room.Role
import com.meldara.room.task.action.ActionModel

class PlayTextStep(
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

        val acs = arrayListOf(initAction(ActionModel.TYPE_PLAY_VOICE))
        registerActions(acs)
    }

}
