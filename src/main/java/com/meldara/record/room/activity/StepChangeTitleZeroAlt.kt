/*
 * A Function0 that returns the fixed value 0 on every invoke.
 */
package com.meldara.record.room.activity

internal object StepChangeTitleZeroAlt : Function0<Int> {
    override fun invoke() = 0
}
