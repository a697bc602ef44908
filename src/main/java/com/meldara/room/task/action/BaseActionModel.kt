package com.meldara.room.task.action

/**
 * This class stands for : Action本身各部分组成
 */
open class BaseActionModel(
    val batch: Int,
    val type: Int,
    val seq: Int
)
