package com.meldara.room.task.action

/**
 * This class stands for : 动作执行监听器，判断Action是否能被执行
 */
fun interface ActionExecListener {
    /**
     * LinkedChain installs one that reads its active flag, so this returns false while the chain
     * is paused or destroyed.
     */
    fun canBeExec(): Boolean
}
