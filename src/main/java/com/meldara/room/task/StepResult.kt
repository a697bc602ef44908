package com.meldara.room.task

/**
 * loopIdx tells repeated runs of one looping step apart.
 */
data class StepResult(
    //质检信息列表
    val aiQcInfo: List<AiQcInfo>,

    //循环步骤的第idx次
    val loopIdx: Int,

    //步骤id
    val stepId: Int,

    //步骤开始视频位置
    val videoPosBegin: Int,

    //步骤结束视频位置
    val videoPosEnd: Int
)
