/*
 * Callbacks through which a step reports its lifecycle, action changes, errors and owner switches;
 * every method has an empty default, so implementers override only what they need.
 */
package com.meldara.room.task.step

import com.meldara.room.task.SwitchOwnerResult
import com.meldara.room.task.action.ActionModel

interface StepListener {
    /**
     * 节点开始
     */
    fun onStart() {}

    /**
     * 节点结束
     */
    fun onEnd() {}

    /**
     * 节点暂停
     */
    fun onPause() {}

    /**
     * 节点恢复
     */
    fun onResume() {}

    /**
     * 子节点状态改变
     */
    fun actionChanged(actionModel: ActionModel) {}

    /**
     * 出错
     */
    fun onError(error: Throwable) {}

    /**
     * 切换owner
     */
    fun switchOwner(switchOwnerResult: SwitchOwnerResult?) {}

    /**
     * owner切换成功
     */
    fun confirmSwitchOwner(switchOwnerResult: SwitchOwnerResult?) {}
}
