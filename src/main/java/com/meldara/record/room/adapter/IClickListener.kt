/*
 * Callback asking to play the voice of an EnvironmentEntity at a list position.
 */
package com.meldara.record.room.adapter

import com.meldara.record.entity.EnvironmentEntity

interface IClickListener {
    fun playVoice(position: Int, entity: EnvironmentEntity)
}
