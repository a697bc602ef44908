/*
 * A Function0 whose invoke does nothing and returns Unit.
 */
package com.meldara.record.room.activity

internal object NegativeResponsePopEmpty: Function0<Unit> {
    override fun invoke() {}
}
