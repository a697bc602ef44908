/*
 * Relays log text sent by broadcast into the Logger singleton, choosing info or error level from
 * the "type" extra.
 */
package com.meldara.room.screen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.meldara.common.utils.log.LogUtil
import com.meldara.room.log.Logger

class MsgReceiver : BroadcastReceiver() {

    companion object {
        @JvmStatic
        val BROADCAST_ACTION_DISC = "com.meldara.room.screen.MsgReceiver"
        @JvmStatic
        val EXTRA_TYPE = "type"
        @JvmStatic
        val EXTRA_MSG = "msg"

        @JvmStatic
        val LOG_TYPE_I = "i"
        @JvmStatic
        val LOG_TYPE_E = "e"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val msg =  intent.getStringExtra(EXTRA_MSG)
        val type =  intent.getStringExtra(EXTRA_TYPE)
        // Every message reaches LogUtil whatever its type; a missing msg extra prints as "null".
        LogUtil.d("MsgReceiver","$msg")
        if(type == LOG_TYPE_I){
            Logger.singleInstance().i("$msg")
        }else if(type == LOG_TYPE_E){
            Logger.singleInstance().e("$msg")
        }
    }
}
