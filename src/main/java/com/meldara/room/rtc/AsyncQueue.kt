package com.meldara.room.rtc

import io.reactivex.rxjava3.core.Emitter

/**
 * Runs AsyncNode tasks one at a time in push order; a task ends when it calls onComplete or onError.
 */
class AsyncQueue {
    private var first: AsyncNode? = null
    private var last: AsyncNode? = null
    private var mCurrentNode: AsyncNode? = null
    /**
     * 是否有任务正在执行
     */
    internal var executing = false


    private fun run(node: AsyncNode) {
        executing = true
        node.subscribe(object : Emitter<Int> {
            override fun onNext(item: Int) {}

            override fun onError(error: Throwable) {
                onComplete()
            }

            // Completion or an error moves the queue on; after the last node the queue is cleared and
            // goes idle.
            override fun onComplete() {
                if (node.hasNext()) {
                    goNext(node)
                } else {
                    destroy()
                    executing = false
                }
            }
        })
    }

    fun push(action: AsyncNode) {
        if (last != null) {
            last!!.after(action)
        } else {
            first = action
        }
        last = action

        // While a task runs, the new node just waits in the chain until its turn.
        if (!executing) {
            run(first!!)
        }
    }

    internal fun goNext(node: AsyncNode) {
        if (node.hasNext()) {
            // node.next must be read before node.destroy() below clears it.
            first = node.next
            run(node.next!!)
            // 销毁当前任务
            node.destroy()
        }
    }

    /**
     * Clears the chain but leaves executing as it is.
     */
    fun destroy() {
        first = null
        last = null
        mCurrentNode = null
    }
}
