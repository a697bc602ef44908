/*
 * Receives broadcasts carrying an integer under the "db" extra and passes that value to the
 * listener given at construction; intents with any other action are ignored.
 */
package com.meldara.room.screen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class MaxAmplitudeReceiver(val mMaxAmplitudeListener: MaxAmplitudeListener) : BroadcastReceiver() {
    companion object {
        @JvmStatic
        val BROADCAST_ACTION_DISC = "com.meldara.room.screen.MaxAmplitudeReceiver"
        @JvmStatic
        val EXTRA_DB = "db"
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (BROADCAST_ACTION_DISC == intent.action) {
            // A missing extra arrives as -1.
            val db = intent.getIntExtra(EXTRA_DB, -1)
            mMaxAmplitudeListener.onMaxAmplitudeChange(db)
        }
    }

    interface MaxAmplitudeListener {
        fun onMaxAmplitudeChange(db: Int)
    }
}
