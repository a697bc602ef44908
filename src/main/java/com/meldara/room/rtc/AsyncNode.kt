/*
 * Linked task node: next chains nodes, and subclasses run their work in subscribe, reporting
 * through the emitter.
 */
package com.meldara.room.rtc

import io.reactivex.rxjava3.core.Emitter

abstract class AsyncNode {
    var next: AsyncNode? = null

    fun destroy() {
        this.next = null
    }

    fun hasNext(): Boolean {
        return next != null
    }

    /**
     * Splices node in directly after this one; the old successor now follows it.
     */
    fun after(node: AsyncNode) {
        val next = this.next
        this.next = node
        node.next = next
    }

    abstract fun subscribe(emitter: Emitter<Int>)
}
