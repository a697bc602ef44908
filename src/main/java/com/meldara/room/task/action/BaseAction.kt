/*
 * Base node of a doubly linked list of actions. Subclasses override subscribe to do their work and
 * report through the emitter, and destroy unlinks the node by joining its two neighbours.
 */
package com.meldara.room.task.action

import io.reactivex.rxjava3.core.Emitter

/**
 * This class stands for : 此Action要做的事情
 */
abstract class BaseAction {

    // Linked Chain
    var previous: BaseAction? = null
    var next: BaseAction? = null
    var actionChain: ActionChain? = null

    lateinit var execListener: ActionExecListener
    var executable = false

    open fun subscribe(emitter: Emitter<ActionModel>) {
        executable = true
    }

    open fun pause() {}
    open fun resume() {}

    open fun destroy() {
        pause()
        next?.previous = previous
        previous?.next = next
        next = null
        previous = null
        executable = false
        actionChain = null
    }

    fun hasPrevious() = previous != null

    fun hasNext() = next != null

    fun after(node: BaseAction) {
        val next = this.next
        this.next = node
        node.previous = this
        node.next = next
        // Example: inserting X after A in A⇄B gives A⇄X⇄B.
        next?.previous = node
    }
}
