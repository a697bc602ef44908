/*
 * A step that adds nothing to BaseStep, so all its behaviour comes from BaseStep.
 */
package com.meldara.room.task.step

import com.meldara.room.RecordRoom
import com.meldara.room.Role

class EmptyStep(recordRoom: RecordRoom, id: Int, type: Int, remoteType: Int, roleType: Int, role: Role, isSilence: Boolean, playText: String?) : BaseStep(recordRoom, id, type, remoteType, roleType, role, isSilence, playText) {
}
