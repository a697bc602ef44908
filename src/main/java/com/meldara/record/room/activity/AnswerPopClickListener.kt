/*
 * Handles the voice answer pop for one answer step. A retry sends a step-retry command with the
 * step id to the activity's record room. Back shows the exit prompt, and a negative response opens
 * a pop with the step's role name and no-answer text.
 */
package com.meldara.record.room.activity

import com.meldara.record.view.pop.VoiceAnswerNewPop
import com.meldara.room.Role
import com.meldara.room.socket.Command
import com.meldara.room.task.step.AnswerStep

import java.util.HashMap

class AnswerPopClickListener(val answerStep: AnswerStep,val activity: RecordScreenActivity<*, *>):VoiceAnswerNewPop.ViewClickListener {
    override fun onRetry() {
        val data: MutableMap<String, Any> = HashMap()
        data["stepId"] = answerStep.id
        // The reply callback ignores both arguments, so the result of the retry send is not used
        // here.
        activity.mRecordRoom.sendCommand(Command(Command.TYPE_STEP_RETRY,data), {
            _, _ -> })
    }

    override fun back() {
        activity.showExit()
    }
    override fun negativeResponse(answerStep: AnswerStep) {
        activity.negativeResponsePop(Role.getRoleTypeName(answerStep.roleType),answerStep.noAnswer)
    }
}
