package com.meldara.room.listener

import com.meldara.room.VideoStream

/**
 * Unlike MessageListener, there are no default bodies here. Every implementer must handle all room
 * events, including errors and socket connection failures.
 */
interface RoomListener {

    /**
     * 在线用户列表变化
     *
     * @param streamList
     */
    fun onStreamChanged(streamList: List<VideoStream>, streamId: String?)

    /**
     * 在线用户列表变化（课堂初始化）
     */
    fun onStreamChangedInRecording(state: Int, msg: String?)

    /**
     * 同堂状态改变
     *
     * @param state 是否完成同堂
     * @param relation 用户同堂状态 (key: streamID)
     */
    fun onTogetherStatusChanged(
        state: Boolean,
        expect: Int,
        real: Int,
        relation: Map<String, Boolean>,
        notify: Int,
    )

    /**
     * 连麦用户下课
     *
     * @param stream
     */
    fun onRemoteUserLeft(stream: VideoStream)

    /**
     * 用户被动下课
     *
     */
    fun userOnTickedOffline()

    /**
     * 全体通知老师离开异常事件
     *
     */
    fun onGroupDismissed()

    /**
     * 报错回调 code,msg
     *
     * @param code
     * @param msg
     */
    fun onError(code: Int, msg: String)

    /**
     * Socket连接失败回调
     */
    fun onSocketConnectError(code: Int, msg: String?)
}
