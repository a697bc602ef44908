/*
 * Wraps the Tencent IM SDK as one shared room channel that carries whiteboard data and JSON
 * commands for a single group. join starts the SDK. When the connection succeeds, it logs in,
 * switching user if needed, then joins group roomId and reports the result to the
 * UserJoinListener. Other members' messages in that group become SocketMessages and go to every
 * registered SocketListener. sendMsg sends to the current mRoomId only while the connection
 * callbacks have set isConnected. join and exit both clear the listener list, so listeners must be
 * added after join.
 */
package com.meldara.room.socket

import android.content.Context
import com.meldara.common.AppConfig
import com.meldara.common.utils.StringUtils
import com.meldara.common.utils.gson.MapTypeAdapter
import com.meldara.common.utils.log.LogUtil
import com.meldara.room.log.Logger
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMGroupListener
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageReceipt
import com.tencent.imsdk.v2.V2TIMSDKConfig
import com.tencent.imsdk.v2.V2TIMSDKListener
import com.tencent.imsdk.v2.V2TIMSendCallback
import com.tencent.imsdk.v2.V2TIMUserFullInfo

class Socket private constructor() {

    /**
     * Set true only in onConnectSuccess and false on connect failure or kick-off; while false,
     * sendMsg fails at once with code 10001.
     */
    private var isConnected: Boolean = false

    /**
     * Kept so that the next join can remove the previous message listener before adding its own,
     * which leaves one registered at a time.
     */
    private var mMsgListener: V2TIMAdvancedMsgListener? = null

    companion object {
        /**
         * Holder object initialised by the JVM on the first singleInstance call, so the group
         * listener is registered exactly once; mGroupListener is already set by the constructor
         * when apply runs.
         */
        private object InstanceHelper {
            val sSingle = Socket().apply {
                //注册群组监听器
                V2TIMManager.getInstance().setGroupListener(mGroupListener)
            }
        }

        fun singleInstance(): Socket {
            return InstanceHelper.sSingle
        }
    }

    /**
     * Plain ArrayList iterated from SDK callbacks; it is emptied by join and exit.
     */
    val mSocketListeners: MutableList<SocketListener> = ArrayList()

    /**
     * No duplicate check, so a listener added twice gets every event twice; one added before join
     * is dropped by join's clear.
     */
    fun addListener(listener: SocketListener) {
        mSocketListeners.add(listener)
    }

    /**
     * Group that sendMsg targets and that group-dismissal events are matched against; it stays
     * empty until the first join.
     */
    private var mRoomId: String = ""

    /**
     * Only sets up state and calls initSDK; login and group join follow later from
     * onConnectSuccess, and their outcome reaches listener there.
     */
    fun join(context: Context, roomId: String, userId: String, userSig: String, listener: UserJoinListener) {
        mRoomId = roomId
        mSocketListeners.clear()
        val sdkConfig = V2TIMSDKConfig().apply {
            this.logLevel = 4
        }
        //设置消息监听器
        mMsgListener?.let { V2TIMManager.getMessageManager().removeAdvancedMsgListener(it) }
        val msgListener = object : V2TIMAdvancedMsgListener() {
            override fun onRecvNewMessage(msg: V2TIMMessage?) {
                if (msg != null) {
                    // Filters on the roomId captured by this call, and drops messages sent by the
                    // current user.
                    if (msg.groupID == roomId && !msg.isSelf) {
                        // Custom elements carry raw bytes and are passed on untouched as
                        // TYPE_BOARD data with no command.
                        if (msg.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                            mSocketListeners?.forEach { socketListener ->
                                socketListener.onReceiveMessage(SocketMessage(msg.sender, SocketMessage.TYPE_BOARD,
                                        msg.customElem.data, null))
                            }
                        } else if (msg.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                            // Text must be a JSON object; for example plain "hello" throws, is
                            // logged, and the message is dropped with no listener call, as is a
                            // null parse result.
                            val map = try {
                                buildGson().fromJson<Map<String, Any>>(msg.textElem.text, object
                                    : TypeToken<Map<String, Any>>() {
                                }.type)
                            } catch (e: Exception) {
                                LogUtil.d("Socket parse text failed: ${e.message}")
                                null
                            } ?: return
                            val command = Command.fromMsg(map)
                            LogUtil.d("Socket onReceiveCommand ==== ${msg.textElem.text}")
                            mSocketListeners?.forEach { socketListener ->
                                socketListener.onReceiveMessage(SocketMessage(msg.sender, SocketMessage.TYPE_COMMAND,
                                        null, command))
                            }
                        }
                    }
                }
            }

            override fun onRecvMessageRevoked(msgID: String?) {
            }

            override fun onRecvC2CReadReceipt(receiptList: MutableList<out V2TIMMessageReceipt>?) {
            }
        }
        mMsgListener = msgListener
        // Added before initSDK so that no group message arriving after connect is missed.
        V2TIMManager.getMessageManager().addAdvancedMsgListener(msgListener)
        val sdkListener = object : V2TIMSDKListener() {
            override fun onConnecting() {
                LogUtil.d("--im onConnecting")
            }

            override fun onConnectSuccess() {
                LogUtil.d("--im onConnectSuccess")
                isConnected = true
                // Runs on every successful connect; a nonzero login code goes straight to the join
                // listener and the group join is skipped.
                login(userId, userSig) { code, msg ->
                    if (code == 0) {
                        join(roomId, listener)
                    } else {
                        listener.onJoin(code, msg)
                    }
                }
            }

            override fun onConnectFailed(code: Int, error: String) {
                isConnected = false
                LogUtil.d("--im onConnectFailed")
                mSocketListeners?.forEach { socketListener ->
                    socketListener.onConnectError(code, error)
                }
            }

            override fun onKickedOffline() {
                isConnected = false
                mSocketListeners?.forEach { socketListener ->
                    socketListener.userOnTickedOffline()
                }
            }

            // Reported with the same code 10001 that sendMsg uses for "not connected"; isConnected
            // is left unchanged.
            override fun onUserSigExpired() {
                mSocketListeners?.forEach { socketListener ->
                    socketListener.onConnectError(10001, "IM票据过期")
                }
            }

            override fun onSelfInfoUpdated(userFullInfo: V2TIMUserFullInfo) {

            }


        }
        // Starts the asynchronous chain: connect, then login, then join the group.
        V2TIMManager.getInstance().initSDK(context, AppConfig.SOCKET_IM_APP_ID, sdkConfig, sdkListener)
    }

    fun exit() {
        mSocketListeners.clear()
        // The logout result is ignored and unInitSDK runs right away without waiting for it.
        logout { _, _ ->

        }
        try {
            V2TIMManager.getInstance().unInitSDK()
        } catch (e: Exception) {
            LogUtil.d("e===${e.message}")
        }
    }

    /**
     * callback gets 0 on success, 10001 when not connected, or the SDK error code and description.
     */
    fun sendMsg(msg: SocketMessage, callback: SendMsgListener) {
        if (!isConnected){
            Logger.singleInstance().e("【IM】sendMsg失败(im连接失败)")
            callback.onSend(10001,"im连接失败")
            return
        }
        var message: V2TIMMessage? = null
        if (msg.type == SocketMessage.TYPE_BOARD) {
            // Board messages require non-null data; a null array throws here before anything is
            // sent.
            message = V2TIMManager.getMessageManager()
                    .createCustomMessage(msg.data!!, null, StringUtils.strToBinstr("TXWhiteBoardExt"))
        } else if (msg.type == SocketMessage.TYPE_COMMAND) {
            // Serialised with a default Gson rather than buildGson, which is only used for
            // incoming text.
            message = V2TIMManager.getMessageManager().createTextMessage(Gson().toJson(msg.custom))
        }
        // A type other than board or command leaves message null, so nothing is sent and callback
        // is never invoked.
        if (message != null) {
            val begTime = System.currentTimeMillis()
            // A null receiver with groupID mRoomId makes this a group message to the current room.
            V2TIMManager.getMessageManager().sendMessage(message, null, mRoomId,
                    1, true, null,
                    object : V2TIMSendCallback<V2TIMMessage> {
                        override fun onProgress(progress: Int) {
                        }
                        override fun onSuccess(v2TIMMessage: V2TIMMessage?) {
                            if (msg.type == SocketMessage.TYPE_COMMAND) {
                                LogUtil.d("发送消息成功 ${Gson().toJson(msg.custom)}")
                            }
                            // Records the round-trip time; for example, sent at 1000 ms and
                            // confirmed at 1250 ms gives tick(250).
                            Logger.singleInstance().tick(System.currentTimeMillis()-begTime)
                            callback.onSend(0,"")
                        }
                        override fun onError(code: Int, desc: String) {
                            callback.onSend(code,desc)
                            if (msg.type == SocketMessage.TYPE_COMMAND) {
                                Logger.singleInstance().e("【IM】发送消息失败 code:$code desc:$desc msg:${Gson().toJson(msg.custom)}")
                            } else{
                                Logger.singleInstance().e("【IM】发送消息失败 code:$code desc:$desc msg.type:${msg.type}")
                            }
                        }
                    })
        }
    }

    /**
     * Calls back 0 if already logged in as userId, and logs out first when a different user is
     * logged in. For any other login status nothing is called back, so the join listener gets no
     * result.
     */
    private fun login(userId: String, userSig: String, listener: IMListener) {
        val imManager = V2TIMManager.getInstance()
        if (imManager.loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED) {
            if (imManager.loginUser == userId) {
                listener.callback(0, "")
            } else {
                logout { code, msg ->
                    if (code == 0) {
                        imLogin(userId, userSig, listener)
                    } else {
                        // A failed logout is reported as 10002 rather than the SDK's own code.
                        listener.callback(10002, "IM登录失败")
                    }
                }
            }
        } else if (imManager.loginStatus == V2TIMManager.V2TIM_STATUS_LOGOUT) {
            imLogin(userId, userSig, listener)
        }
    }


    /**
     * Passes through the SDK error code unchanged and adds the SDK text to the message.
     */
    private fun imLogin(userId: String, userSig: String, listener: IMListener) {
        V2TIMManager.getInstance().login(userId, userSig, object : V2TIMCallback {
            override fun onSuccess() {
                listener.callback(0, "IM登录成功")
            }

            override fun onError(code: Int, error: String?) {
                listener.callback(code, "IM登录失败：$error")
            }
        })
    }

    /**
     * The callback receives 0 on success or the SDK code otherwise.
     */
    private fun logout(listener: IMListener) {
        V2TIMManager.getInstance().logout(object : V2TIMCallback {
            override fun onSuccess() {
                listener.callback(0, "IM登出成功")
            }

            override fun onError(code: Int, error: String?) {
                listener.callback(code, "IM登出失败：$error")
            }
        })
    }

    private fun join(roomId: String, listener: UserJoinListener) {
        // roomId is passed both as the group ID and as the join message text.
        V2TIMManager.getInstance().joinGroup(roomId, roomId, object : V2TIMCallback {
            override fun onSuccess() {
                listener.onJoin(0, "加入群组成功")
            }

            override fun onError(code: Int, error: String?) {
                if (code == 10013) {//群已经加入
                    listener.onJoin(0, "加入群组成功：$error")
                } else {
                    LogUtil.d("IM加入群失败 p0= $code p1=  $error")
                    // Every other error code reaches the listener unchanged.
                    listener.onJoin(code, "IM群组加入失败：$error")
                }
            }
        })
    }


    /**
     * Builds a new Gson on each call, with MapTypeAdapter registered for Map<String, Any>, which
     * the text parsing in join requests.
     */
    internal fun buildGson(): Gson {
        return GsonBuilder()
                .registerTypeAdapter(object : TypeToken<Map<String, Any>>() {
                }.type, MapTypeAdapter())
                .create()
    }

    /**
     * Compares against the current mRoomId at event time, so dismissal of a group left earlier is
     * ignored.
     */
    private val mGroupListener = object : V2TIMGroupListener() {
        override fun onGroupDismissed(groupID: String, opUser: V2TIMGroupMemberInfo) {
            super.onGroupDismissed(groupID, opUser)
            if (groupID == mRoomId) {
                mSocketListeners?.forEach { socketListener ->
                    socketListener.onGroupDismissed()
                }
            }
        }
    }

}
