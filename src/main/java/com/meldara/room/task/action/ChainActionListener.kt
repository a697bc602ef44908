package com.meldara.room.task.action

/**
 * This class stands for : 动作链执行的状态结果回调
 */
interface ChainActionListener {
    fun onComplete()
    /**
     * A run ends with at most one of these, because the chain destroys itself and drops its
     * observer after either one.
     */
    fun onError(e: Throwable)
}
