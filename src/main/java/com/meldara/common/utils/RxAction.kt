/*
 * A single no-argument callback that RxTimer runs on each tick.
 */
package com.meldara.common.utils

/**
 * @ClassName：com.meldara.common.utils.RxAction.kt
 */
fun interface RxAction {
    fun action()
}
