/*
 * Queues tasks onto one shared pool of two threads, which are named CarThread- plus a rising
 * counter.
 */
package com.meldara.record.util

import java.util.concurrent.Executors

class CarThread {
    companion object {
        var threadNum = 0
        private val executor = Executors.newFixedThreadPool(2) { runnable -> Thread(runnable, "CarThread-${++threadNum}") }
        fun submit(runnable: Runnable) {
            executor.submit(runnable)
        }
    }
}
