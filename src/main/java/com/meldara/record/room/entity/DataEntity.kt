/*
 * Wraps one ArrayList of DrInf, where val fixes the reference but elements can still be added or
 * removed.
 */
package com.meldara.record.room.entity

data class DataEntity(
    val drInfoList:ArrayList<DrInf>
)
