/*
 * Bundles an RTC stream with its roles, name, location and an optional view for display.
 */
package com.meldara.room

import android.view.View
import com.meldara.room.rtc.RTCStream

data class VideoStream(var rtcStream: RTCStream,var roles:List<Role>,
                       var name:String, var location:String, var view:View?
) {

    override fun toString(): String {
        return "VideoStream(rtcStream=$rtcStream, roles=$roles, location='$location', view=$view)"
    }
}
