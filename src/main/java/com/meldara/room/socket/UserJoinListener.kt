/*
 * Reports a group-join result; Socket sends 0 on success.
 */
package com.meldara.room.socket

fun interface UserJoinListener {
    /**
     * 加入房间回调
     */
    fun onJoin(code: Int, msg: String)
}
