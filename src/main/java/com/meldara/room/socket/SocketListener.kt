/*
 * Events that Socket sends to every registered listener: connection errors, incoming messages,
 * kick-off and group dismissal.
 */
package com.meldara.room.socket

/**
 * socket 服务回调
 */
interface SocketListener {
    fun onConnectError(code: Int, msg: String)

    /**
     * 收到新消息
     */
    fun onReceiveMessage(msg: SocketMessage)

    fun userOnTickedOffline()

    /**
     * 群组被解散
     */
    fun onGroupDismissed()
}
