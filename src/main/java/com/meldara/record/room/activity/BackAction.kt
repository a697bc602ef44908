/*
 * Stops the shared logger, then finishes the given activity, each time this callback is invoked.
 */
package com.meldara.record.room.activity

import com.meldara.room.log.Logger

internal class BackAction(private val activity: RemoteRecordActivity) : Function0<Unit> {
    override fun invoke() {
        Logger.singleInstance().stop()
        activity.finish()
    }
}
