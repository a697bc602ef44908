/*
 * Redraws the activity's voiceAdapter whenever the player calls callback, and ignores per-word TTS
 * progress.
 */
package com.meldara.record.room.activity

import com.meldara.room.voice.PlayListener

class PlayVoiceListener(private val activity: EnvironmentMonitorActivity) : PlayListener {

    override fun callback() {
        activity.voiceAdapter.notifyDataSetChanged()
    }

    override fun onTTSPlayProgress(currentWord: String?, currentIndex: Int) {

    }
}
