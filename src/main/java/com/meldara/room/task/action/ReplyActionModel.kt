/*
 * Carries the status a peer replies with for an action, on top of the batch, type and sequence
 * from BaseActionModel. ActionModel.reply sends it, and fromMap rebuilds one from a map using the
 * same defaults as ActionModel.fromMap.
 */
package com.meldara.room.task.action

/**
 * This class stands for : 回复Action执行结果的数据格式
 */
class ReplyActionModel(
    batch: Int,
    type: Int,
    seq: Int,
    val status: Int,
    val ext: Map<String, Any>? = null
) : BaseActionModel(batch, type, seq) {

    companion object {
        fun fromMap(map: Map<String, Any>): ReplyActionModel =
            ReplyActionModel(
                batch = (map["batch"] ?: ActionModel.DEFAULT_BATCH) as Int,
                type = (map["type"] ?: 0) as Int,
                seq = (map["seq"] ?: 0) as Int,
                status = (map["status"] ?: 0) as Int,
                ext = (map["ext"] ?: hashMapOf<String, Any>()) as Map<String, Any>
            )
    }
}
