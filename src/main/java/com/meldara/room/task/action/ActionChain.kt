/*
 * Wraps a LinkedChain of actions and records whether it is pending, running or finished, so that
 * callers such as ParallelAction can poll isFinish. Actions are pushed first. Then run subscribes
 * an observer that logs each emitted model and marks the chain finished on error or completion
 * before it notifies the optional listener. pause, resume, goPrevious and destroy pass straight
 * through to the underlying chain.
 */
package com.meldara.room.task.action

import com.meldara.common.utils.log.LogUtil
import com.meldara.room.task.step.BaseStep
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

/**
 * This class stands for : 动作执行链
 */
class ActionChain {
    private var linkedChain = LinkedChain()
    /**
     * Starts pending, and only run and the observer's terminal callbacks change it; nothing moves
     * it back from finished.
     */
    private var execState = STATE_PENDING

    companion object {
        const val STATE_PENDING = 0
        const val STATE_RUNNING = 1
        const val STATE_FINISH = 2
    }

    fun push(action: BaseAction) {
        // Gives the action a reference to the chain that owns it; BaseAction.destroy clears this
        // reference again.
        action.actionChain = this
        linkedChain.push(action)
    }

    fun run(listener: ChainActionListener? = null) {
        execState = STATE_RUNNING
        linkedChain.subscribe(object : Observer<ActionModel> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(actionModel: ActionModel) {
                LogUtil.d(
                    "${BaseStep.javaClass.simpleName} step run next action: " +
                            "${actionModel.type} seq: ${actionModel.seq} status: ${actionModel.status}"
                )
            }

            override fun onError(e: Throwable) {
                execState = STATE_FINISH
                listener?.onError(e)
                LogUtil.e("ActionChain exec onError: $e")
            }

            override fun onComplete() {
                execState = STATE_FINISH
                listener?.onComplete()
            }
        })
    }

    fun isFinish() = execState == STATE_FINISH

    fun goPrevious(action: BaseAction) {
        linkedChain.goPrevious(action)
    }

    fun pause() {
        linkedChain.pause()
    }

    fun resume() {
        linkedChain.resume()
    }

    fun destroy() {
        linkedChain.destroy()
    }
}
