/*
 * Receives text-to-speech progress as a nullable current word and its index.
 */
package com.meldara.room.voice

interface PlayListener {
    fun onTTSPlayProgress(currentWord:String?,currentIndex:Int)
    fun callback()
}
