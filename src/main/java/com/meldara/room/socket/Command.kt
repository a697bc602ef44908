/*
 * Models a serializable command with sender, sequence, type code and data map, built locally with
 * a random sender prefix and time-based sequence, or parsed from a received map.
 */
package com.meldara.room.socket

import com.meldara.common.utils.StringUtils
import java.io.Serializable
import java.util.HashMap

/**
 * 实时指令
 */
class Command private constructor(from: String, seq: Long, type: Int, data: Map<String, Any>? = null) : Serializable{

    var from = ""
    var seq   = 0L
    var type  = 0
    var data: Map<String, Any>? = null
    /**
     * Left out of Java serialization, so a deserialized command starts with times at 0.
     */
    @Transient
    var times = 0
    var ignore = false

    /**
     * Local commands share one process-wide random prefix as sender and take the current
     * millisecond as seq, so two made in the same millisecond get equal seq.
     */
    constructor(type: Int, data: Map<String, Any>? = null)
            : this(sSeqPrefix, System.currentTimeMillis(), type, data)
    {}

    /**
     * The constructor parameters are plain values, not properties, so they are copied into the
     * mutable fields here.
     */
    init {
        this.type = type
        this.data = data
        this.from = from
        this.seq = seq
    }

    companion object {
        const val TYPE_DISPATCH_STEP = 1
        const val TYPE_TASK_COMPLETED = 2
        const val TYPE_TOGETHER = 3
        const val TYPE_LEAVE_ROOM = 4
        const val TYPE_STOP_RECORD = 5
        const val TYPE_STEP_RESTART = 7
        const val TYPE_STEP_RETRY = 8
        const val TYPE_SWITCH_OWNER = 9
        const val TYPE_CONFIRM_SWITCH_OWNER = 10
        const val TYPE_STREAM_STATE_IN_RECORDING = 11
        const val TYPE_DISPATCH_ACTION = 21
        const val TYPE_REPLY_ACTION = 22

        const val MESSAGE_RETRY_TIMES_LIMIT = 3
        /**
         * Random string used as the sender of commands created here
         */
        private var sSeqPrefix = StringUtils.randomString(3)

        /**
         * 解析消息
         */
        fun fromMsg(msg: Map<String, Any>) : Command {
            // Absent keys fall back to defaults, but present values must already have the exact
            // types, e.g. a seq stored as Int throws ClassCastException.
            val type = (msg["type"] ?: 0) as Int
            val data  = (msg["data"] ?: HashMap<String, Any>()) as Map<String, Any>
            val from  = msg["from"] ?: ""
            val seq   = msg["seq"] ?: 0L
            return Command(from as String, seq as Long, type, data).also {
                it.ignore = msg["ignore"] as Boolean? ?: false
            }
        }
    }
}
