/*
 * A Function0 that returns the fixed value 8 on every invoke.
 */
package com.meldara.record.room.activity

internal object StepChangeTitleEightAlt : Function0<Int> {
    override fun invoke() = 8
}
