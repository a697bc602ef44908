/*
 * Gson target for the recognizer's JSON reply, holding its top-level Response object.
 */
package com.meldara.room.voice

data class VoiceEntity(
    val Response: Response
)
