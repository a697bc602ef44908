/*
 * Builds an action that stops the logger singleton and then finishes the activity.
 */
package com.meldara.record.room.activity

import com.meldara.room.log.Logger

fun LocalRecordActivity.TaskBackAction() = object : () -> Unit {
    override fun invoke() {
        Logger.singleInstance().stop()
        finish()
    }
}
