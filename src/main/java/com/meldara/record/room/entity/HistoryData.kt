/*
 * Wraps a list of Recording values, used as HistoryEntity's payload type.
 */
package com.meldara.record.room.entity

data class HistoryData(val recordingList:List<Recording>)
