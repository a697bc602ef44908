/*
 * Holds one room message: raw whiteboard bytes for TYPE_BOARD, or a Command for TYPE_COMMAND, with
 * the unused field null.
 */
package com.meldara.room.socket

/**
 * socket 接收消息
 */
data class SocketMessage(
        val sender: String,
        var type: Int,
        var data: ByteArray?,
        var custom: Command?
) {
    // 比较时不包含 sender
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SocketMessage

        if (type != other.type) return false
        // Arrays are compared by content, so two messages with equal bytes in different arrays are
        // equal; hashCode matches this and also leaves out sender.
        if (data != null) {
            if (other.data == null) return false
            if (!data.contentEquals(other.data)) return false
        } else if (other.data != null) return false
        if (custom != other.custom) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type
        result = 31 * result + (data?.contentHashCode() ?: 0)
        result = 31 * result + (custom?.hashCode() ?: 0)
        return result
    }

    companion object {
        const val TYPE_COMMAND = 2 //控制命令
        const val TYPE_BOARD = 1 //白板
    }
}
