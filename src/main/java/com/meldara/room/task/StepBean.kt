/*
 * Holds one step's id, integer type and StepCfg, and builds a matching BaseStep subclass for a
 * given RecordRoom and Subsegment. generateStep first finds the room role whose roleId equals the
 * subsegment's roleManId, then reads the subsegment's roleType and its task's remoteType. It then
 * chooses the step class by type, and any type it does not recognise becomes an EmptyStep. Gson
 * fills id and type from the stepId and stepType JSON keys.
 */
package com.meldara.room.task

import com.meldara.room.RecordRoom
import com.meldara.room.task.step.AnswerStep
import com.meldara.room.task.step.BaseStep
import com.meldara.room.task.step.EmptyStep
import com.meldara.room.task.step.EndStep
import com.meldara.room.task.step.FaceCheckStep
import com.meldara.room.task.step.PlayTextStep
import com.meldara.room.task.step.ReadFileStep
import com.meldara.room.task.step.RiskWordStep
import com.meldara.room.task.step.ShowIdStep
import com.meldara.room.task.step.SignOfflineStep
import com.meldara.room.task.step.SignStep
import com.meldara.room.task.step.SignatureConfirmationStep
import com.meldara.room.task.step.SpeechStatementStep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class StepBean(@SerializedName("stepId") val id:Int, @SerializedName("stepType") val type:Int, val stepCfg:StepCfg): Serializable {
    /*
        * 步骤类型，1：回答步骤，2：人脸比对步骤，3：出示证件步骤，4：读字步骤，5：签字步骤，7：风险提示，
        * 8：播报提示文字，9：结束步骤，10：声音签名，11：有声言辞
        */
    fun generateStep(recordRoom: RecordRoom, subsegment: Subsegment): BaseStep {
        // first throws NoSuchElementException when no role has this roleManId; when several match,
        // the earliest in roles is used.
        return recordRoom.roomOption.roles.first { it.roleId == subsegment.roleManId }.let { role ->
            val roleType = subsegment.roleType
            // Both double-bang calls throw NullPointerException unless the subsegment is linked to
            // a segment and that segment to a task before this call.
            val remoteType = subsegment.segment!!.task!!.remoteType
            // Every branch passes the same leading arguments (room, id, type, remoteType,
            // roleType, role, isSilence); only the trailing StepCfg fields differ.
            when(type){
                // Nulls become empty strings here: with no answerCfg, both yesAnswer and noAnswer
                // are passed as "", and a null playText is passed as "".
                BaseStep.STEP_TYPE_ANSWER->{//回答步骤
                    AnswerStep(recordRoom,
                        id,type,remoteType,roleType,role,stepCfg.isSilence,stepCfg.playText?:"",stepCfg.answerCfg?.yesAnswer?:"",stepCfg.answerCfg?.noAnswer?:"")
                }
                // Unlike the answer branch, playText is passed as it is and may be null.
                BaseStep.STEP_TYPE_FACE_CHECK->{
                    FaceCheckStep(recordRoom,
                        id,type,remoteType,roleType,role,stepCfg.isSilence,stepCfg.playText,)
                }
                // certificateCfg is passed unchanged, null included.
                BaseStep.STEP_TYPE_SHOW_ID->{//出示证件步骤
                    ShowIdStep(recordRoom,
                        id,type,remoteType,roleType,role,stepCfg.isSilence,stepCfg.playText,stepCfg.certificateCfg)
                }
                BaseStep.STEP_TYPE_READ_FILE->{//读字步骤
                    ReadFileStep(recordRoom,
                        id,type,remoteType,roleType,role,stepCfg.isSilence,stepCfg.playText,stepCfg.readCfg)
                }
                BaseStep.STEP_TYPE_SIGN->{//签字步骤
                    SignStep(recordRoom,
                        id,type,remoteType,roleType,role,stepCfg.isSilence,stepCfg.playText,)
                }
                BaseStep.STEP_TYPE_SIGN_OFFLINE->{//纸质版签字步骤
                    SignOfflineStep(recordRoom,
                        id,type,remoteType,roleType,role,stepCfg.isSilence,stepCfg.playText,)
                }
                // riskWords is null whenever riskWordSignCfg is missing.
                BaseStep.STEP_TYPE_RISK_WORD->{//风险提示步骤
                    RiskWordStep(recordRoom,
                        id,type,remoteType,roleType,role,stepCfg.isSilence,stepCfg.playText,stepCfg.riskWordSignCfg?.riskWords)
                }
                BaseStep.STEP_TYPE_PLAY_TEXT->{//播报文字
                    PlayTextStep(recordRoom,
                        id,type,remoteType,roleType,role,stepCfg.isSilence,stepCfg.playText,)
                }
                BaseStep.STEP_TYPE_END->{//结束步骤
                    EndStep(recordRoom,
                        id,type,remoteType,roleType,role,stepCfg.isSilence,stepCfg.playText,)
                }
                // Defaults playText and both answers to "" as the answer branch does, and also
                // passes signImgCfg unchanged.
                BaseStep.STEP_TYPE_SIGN_CONFIRM->{//声音签名
                    SignatureConfirmationStep(recordRoom,
                        id,type,remoteType,roleType,role,stepCfg.isSilence,stepCfg.playText?:"",
                        stepCfg.signImgCfg,stepCfg.answerCfg?.yesAnswer?:"",stepCfg.answerCfg?.noAnswer?:"")
                }
                // A missing statementText is passed as "".
                BaseStep.STEP_TYPE_VOICE_STATEMENT->{//有声言辞
                    SpeechStatementStep(recordRoom,
                        id,type,remoteType,roleType,role,stepCfg.isSilence,stepCfg.playText?:"",stepCfg.statementText?:"",)
                }
                else -> {
                    // Any type not matched above ends up here with only the common arguments and
                    // playText.
                    EmptyStep(recordRoom,
                        id,type,remoteType,roleType,role,stepCfg.isSilence,stepCfg.playText)
                }
            }
        }
    }
}
