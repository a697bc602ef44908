/*
 * Callbacks for streams joining or leaving, and for errors with a code, message and extra bundle.
 */
package com.meldara.room.rtc

import android.os.Bundle

interface RTCListener {
    /**
     * 流变化触发
     */
    fun streamJoin(stream: RTCStream)

    fun streamLeave(stream: RTCStream)

    fun onError(code: Int, msg: String?, extraInfo: Bundle?)
}
