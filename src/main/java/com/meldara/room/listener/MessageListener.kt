/*
 * Both handlers have empty default bodies, so an implementer overrides only the socket commands or
 * board bytes it needs.
 */
package com.meldara.room.listener

import com.meldara.room.socket.Command

/**
 * 课堂命令相关
 */
interface MessageListener {

    /**
     * Socket信令回调
     *
     * @param command
     */
    fun onReceiveCommand(command: Command) {}

    fun onReceiveBoardMessage(data: ByteArray) {}

}
