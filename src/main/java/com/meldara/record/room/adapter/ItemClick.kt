/*
 * Callback that HistoryAdapter invokes with a tapped recording's drId and taskId.
 */
package com.meldara.record.room.adapter

interface ItemClick {

    fun click(drId:Int,taskId:Int)

}
