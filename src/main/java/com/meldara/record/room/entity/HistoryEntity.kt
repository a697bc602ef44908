/*
 * Binds BaseBean's generic payload to HistoryData and adds no members of its own.
 */
package com.meldara.record.room.entity

import com.meldara.network.BaseBean

class HistoryEntity :BaseBean<HistoryData>(){
}
