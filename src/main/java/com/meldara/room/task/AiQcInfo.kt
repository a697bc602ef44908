/*
 * Records one quality-check finding as a numeric type code, message, expected and real values, and
 * a video position, and maps type codes to fixed Chinese labels.
 */
package com.meldara.room.task

data class AiQcInfo constructor(
    val aiQcType: Int,
    val errMsg: String,
    val expect: String,
    val real: String,
    val videoPos: Int
) {
    companion object {

        const val TYPE_NONE = 0
        const val TYPE_UNTOGETHER = 1
        const val TYPE_ANSWER_NOT_MATCH = 2
        const val TYPE_ANSWER_API_ERROR = 3
        const val TYPE_ANSWER_CONTENT_NOT_MATCH = 4
        const val TYPE_STREAM_LEAVE_IN_RECORDING = 5
        const val TYPE_TELEPHONE_INTERRUPT = 6


        /**
         * TYPE_NONE (0) and any unknown code fall to the else label, so each new constant needs
         * its own branch.
         */
        fun getAIQcTypeDesc(type: Int): String {
            return when (type) {
                TYPE_UNTOGETHER -> "未同框"
                TYPE_ANSWER_NOT_MATCH -> "未做肯定回复"
                TYPE_ANSWER_API_ERROR -> "语音识别API调用错误"
                TYPE_ANSWER_CONTENT_NOT_MATCH -> "语音内容不匹配"
                TYPE_STREAM_LEAVE_IN_RECORDING -> "存在人员掉线"
                TYPE_TELEPHONE_INTERRUPT -> "出现电话干扰"
                else -> "未定义"
            }
        }

    }
}
