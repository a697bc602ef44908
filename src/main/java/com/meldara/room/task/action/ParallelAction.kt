/*
 * Runs several ActionChains side by side as a single action in an outer chain. Every chain starts
 * at once, and this action completes when the last one finishes. An error from any chain is passed
 * on and pauses all of the chains.
 */
package com.meldara.room.task.action

import io.reactivex.rxjava3.core.Emitter

/**
 * This class stands for : 并行执行多个链表 Action
 * note: 只要有一次Action执行失败，则中断此Chain并通知失败
 */
class ParallelAction(private val chains: Iterable<ActionChain>) : BaseAction() {

    override fun subscribe(emitter: Emitter<ActionModel>) {
        super.subscribe(emitter)
        chains.forEach {
            it.run(object : ChainActionListener {
                override fun onError(e: Throwable) {
                    emitter.onError(e)
                    pause()
                }

                override fun onComplete() {
                    // Finishes count only while executable is true, so once a step back clears it,
                    // late finishes no longer complete this action.
                    if (executable) {
                        if (chains.all { chain -> chain.isFinish() }) {
                            emitter.onComplete()
                        }
                    }
                }
            })
        }
    }

    override fun pause() {
        chains.forEach { it.pause() }
    }

    override fun resume() {
        chains.forEach { it.resume() }
    }

    override fun destroy() {
        chains.forEach { it.destroy() }
    }

}
