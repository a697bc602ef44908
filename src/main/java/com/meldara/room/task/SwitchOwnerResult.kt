/*
 * Pairs an optional step id with an optional action and reads the action's once flag; the string
 * constants name the matching data keys.
 */
package com.meldara.room.task

import com.meldara.room.task.action.ActionModel

/**
 * getExtOnce() 返回 action.ext 中 once 的整数值，无法解析时返回 -2
 */
data class SwitchOwnerResult(val stepId:Int?, val action: ActionModel?){
        fun getExtOnce(): Int {
            // Numbers may arrive as Int, Double or Float, and decimals are truncated, so 1.9
            // yields 1; a missing action, ext or key, or any other type, yields ERROR.
            return when (val once = action?.ext?.get(EXT_ONCE)) {
                is Int -> {
                    once
                }
                 is Double -> {
                    once.toInt()
                }
                 is Float -> {
                     once.toInt()
                }
                else -> {
                    // 输出 -2
                    ERROR
                }

             }
        }

    companion object {
        const val EXT_ONCE = "once"
        const val ACTION = "action"
        const val STEP_ID = "stepId"
        const val ERROR = -2
        const val ALL = -1
        const val ONCE = 1
        const val DATA_STEPID = "stepId"
        const val DATA_ACTION = "action"
        fun builder(stepId: Int?, action: ActionModel?): SwitchOwnerResult {
            return  SwitchOwnerResult(stepId,  action)
        }

    }
}
