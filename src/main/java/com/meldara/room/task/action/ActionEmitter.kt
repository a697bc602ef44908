package com.meldara.room.task.action

/**
 * This class stands for : 触发发送、接受Action
 */
interface ActionEmitter {
    /**
     * Same shape as ActionModel.dispatch(status, ext); ext defaults to null.
     */
    fun onNext(dispatchStatus: Int, ext: Map<String, Any>? = null)
}
