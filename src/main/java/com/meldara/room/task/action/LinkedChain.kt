/*
 * Runs actions one at a time in the order they were pushed. subscribe starts the first node, and
 * each node's completion starts the next one; the last completion notifies the observer and
 * destroys the chain. An error from any node is forwarded and also destroys the whole chain.
 * mIsActive is shared with every action through its execListener and gates both starting and
 * advancing.
 */
package com.meldara.room.task.action

import io.reactivex.rxjava3.core.Emitter
import io.reactivex.rxjava3.core.Observer

/**
 * This class stands for : 链表结构管理所有Action
 * note: 某次Action执行失败，中断整个Chain
 */
class LinkedChain {

    private var first: BaseAction? = null
    private var last: BaseAction? = null
    var mCurrentAction: BaseAction? = null
    private var mObserver: Observer<ActionModel>? = null
    private var mIsActive = false

    fun push(action: BaseAction) {
        // The listener reads mIsActive at call time, so an action sees pause and resume as soon as
        // they happen.
        action.execListener = ActionExecListener { mIsActive }
        last?.after(action) ?: run {
            first = action
        }
        last = action
    }

    fun subscribe(observer: Observer<ActionModel>) {
        mObserver = observer
        mIsActive = true
        // An empty chain has nothing to run and completes at once.
        first?.let { run(it) } ?: observer.onComplete()
    }

    fun goPrevious(action: BaseAction) {
        if (action.hasPrevious()) {
            action.executable = false
            // The current node is not paused here; only its executable flag is cleared before the
            // previous node is run again.
            run(action.previous!!)
        }
    }

    private fun goNext(action: BaseAction) {
        if (action.hasNext()) {
            run(action.next!!)
        }
    }

    private fun run(node: BaseAction) {
        mCurrentAction = node
        if (mIsActive) {
            node.subscribe(object : Emitter<ActionModel> {
                override fun onNext(actionModel: ActionModel) {
                    mObserver?.onNext(actionModel)
                }

                override fun onError(error: Throwable) {
                    mObserver?.onError(error)
                    destroy()
                }

                override fun onComplete() {
                    // A completion that arrives while the chain is paused is ignored, so the chain
                    // does not advance.
                    if (mIsActive) {
                        if (node.hasNext()) {
                            goNext(node)
                        } else {
                            mObserver?.onComplete()
                            destroy()
                        }
                    }
                }
            })
        }
    }

    fun pause() {
        mIsActive.takeIf { it }?.let {
            mIsActive = false
            mCurrentAction?.pause()
        }
    }

    fun resume() {
        mIsActive.takeIf { !it }?.let {
            mIsActive = true
            mCurrentAction?.resume()
        }
    }

    fun destroy() {
        var node: BaseAction? = first
        while (node != null) {
            // The next link is read before node.destroy(), because destroy clears it.
            val next = if (node.hasNext()) node.next else null
            node.destroy()
            node = next
        }
        first = null
        last = null
        mCurrentAction = null
        mObserver = null
        mIsActive = false
    }
}
