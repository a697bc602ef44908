/*
 * Runs one recording room: it joins an RTC room, sends commands and board data over the socket
 * channel (or loops them back locally), and wraps the voice, text and face recognition helpers.
 * Each remote stream that joins is looked up over HTTP, kept only if it is the newest stream for
 * its owner, bound to the matching roles, and handed to the RoomListener sorted by role type.
 * After startRecord succeeds, checkTogether snapshots every stream and counts faces, either once
 * or on a repeating timer. togetherDetectResult counts failed rounds against the notify and abort
 * thresholds and broadcasts a together command. Events reach this object only after create
 * registers it, and destroy cancels the timer and leaves the RTC room and the socket.
 */
package com.meldara.room

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.widget.ImageView
import com.meldara.common.AppConfig
import com.meldara.common.utils.RxTimer
import com.meldara.common.utils.ThreadUtil
import com.meldara.common.utils.TimerUtil
import com.meldara.common.utils.log.LogUtil
import com.meldara.network.core.HttpHelper
import com.meldara.network.core.RxSubscriber
import com.meldara.room.api.RoomService
import com.meldara.room.entity.CheckIdentityData
import com.meldara.room.entity.CommonEntity
import com.meldara.room.entity.DataBean
import com.meldara.room.entity.TermBriefInfo
import com.meldara.room.entity.UploadEntity
import com.meldara.room.face.Face
import com.meldara.room.listener.BoardMsgListener
import com.meldara.room.listener.CommandListener
import com.meldara.room.listener.MessageListener
import com.meldara.room.listener.RoomListener
import com.meldara.room.listener.RoomSnapshotListener
import com.meldara.room.log.Logger
import com.meldara.room.rtc.RTC
import com.meldara.room.rtc.RTCListener
import com.meldara.room.rtc.RTCStream
import com.meldara.room.rtc.StreamCreateInfo
import com.meldara.room.rtc.StreamRoleInfo
import com.meldara.room.screen.Screen
import com.meldara.room.socket.Command
import com.meldara.room.socket.Socket
import com.meldara.room.socket.SocketListener
import com.meldara.room.socket.SocketMessage
import com.meldara.room.text.Text
import com.meldara.room.text.TextOption
import com.meldara.room.util.FaceUtil
import com.meldara.room.util.Rect
import com.meldara.room.util.Size
import com.meldara.room.voice.PlayListener
import com.meldara.room.voice.RecognizeListener
import com.meldara.room.voice.Voice
import com.tencent.rtmp.ui.TXCloudVideoView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Implements both SocketListener and RTCListener, so socket messages and stream join and leave
 * events arrive here directly; subclasses can override create, destroy and the on* hooks.
 */
open class Room constructor(var activity: Activity, val roomId: Int, val roomOption: RoomOption) : SocketListener, RTCListener {

    protected var roomListener: RoomListener? = null

    /**
     * Built with the option's stream id, which enterRoom also uses and cancelRecord sends as
     * termId.
     */
    private val mRtc = RTC(activity, roomId, roomOption.streamId, roomOption.remoteType)
    private val mVoice = Voice(activity, roomOption.voiceSpeed, roomOption.voiceSecretId, roomOption.voiceSecretKey, roomOption.voiceToken)
    private val mFace = Face(activity)
    private val mScreen = Screen()

    /**
     * Last relation string, in the form "streamId:1-streamId:0-", from togetherDetectResult; a
     * different new string forces a together command.
     */
    private var mTogetherRelationStr = ""
    /**
     * Periodic detection timer; checkTogether replaces it, and stopRecord, a successful
     * cancelRecord and destroy cancel it.
     */
    private var mRxTimer: RxTimer? = null
    /**
     * Consecutive failed detection rounds; reset to 0 on any successful round and when recording
     * starts.
     */
    private var mUntogetherTimes = 0

    var isAllRolesReady = false //所有人员是否已到齐
    /**
     * Elapsed record time from Screen, whose clock setStartTime starts; sent as "second" in
     * together and stream-state commands.
     */
    val recordKeyframe: Int
        get() {
            return mScreen.getRecordTime()
        }
    /**
     * True only between a successful startRecord and stopRecord or a successful cancelRecord;
     * gates the timer and every in-recording notification.
     */
    internal var mRecording = false

    /**
     * Stream id to owner and bound roles; an existing entry makes streamJoin ignore a repeated
     * join for that id.
     */
    private val streamRolesMap = HashMap<String, StreamRoleInfo>()
    /**
     * Owner id to the newest accepted stream, used to drop an older stream from the same owner.
     */
    private val ownerStreamMap = HashMap<String, StreamCreateInfo>()

    /**
     * A concurrent queue lets listeners be added or removed while a dispatch loop iterates,
     * without a ConcurrentModificationException.
     */
    protected val msgListeners = ConcurrentLinkedQueue<MessageListener>()
    /**
     * Accepted streams, kept sorted by lowest role type; the list itself is passed to
     * onStreamChanged.
     */
    protected val videoStreams = arrayListOf<VideoStream>()
    val isAgent: Boolean = roomOption.owners.any { it.typeList.contains(Role.TYPE_AGENT) }//房主中是否有经纪人
    val agent: Role = roomOption.roles.first { it.typeList.contains(Role.TYPE_AGENT) }//角色中的经纪人，不存在时抛出异常

    fun setListener(listener: RoomListener) {
        roomListener = listener
    }

    /**
     * The contains check keeps duplicates out, so each listener gets each message once.
     */
    fun addMsgListener(listener: MessageListener) {
        if (!msgListeners.contains(listener)) {
            msgListeners.add(listener)
        }
    }

    fun removeMsgListener(listener: MessageListener) {
        if (msgListeners.contains(listener)) {
            msgListeners.remove(listener)
        }
    }

    /**
     * The socket listener is registered only for the remote type; in local mode innerSendCommand
     * hands commands straight to onReceiveCommand. A null enterRoom error message becomes "".
     */
    open fun create() {
        if (roomOption.remoteType == RoomOption.RECORD_TYPE_REMOTE) {
            Socket.singleInstance().addListener(this)
        }
        mRtc.setListener(this)
        mRtc.enterRoom(roomOption.streamId, roomOption.streamSig) { err: Int, msg: String? ->
            roomListener?.onError(err, msg.orEmpty())
        }
    }

    /**
     * Cancels the timer first so no further detection round starts; the socket is exited whatever
     * the remote type.
     */
    open fun destroy() {
        mRxTimer?.cancel()
        mVoice.destroy()
        mRtc.stopCopyScreen()
        mRtc.exitRoom()
        Socket.singleInstance().exit()
    }

    /**
     * Only the first attempt's failure is checked here. If it fails and times is still below the
     * limit, the command is sent once more, and that attempt's result goes straight to the
     * caller's listener. In local mode the result is always code 0.
     */
    fun sendCommand(command: Command, listener: CommandListener) {
        innerSendCommand(command) { code, msg ->
            if (code == 0) {
                listener.onSend(code, msg)
            } else if (command.times < Command.MESSAGE_RETRY_TIMES_LIMIT) {
                innerSendCommand(command, listener)
            } else {
                //尝试发送3次，均失败，则直接回调发送失败
                listener.onSend(code, msg)
            }
        }
    }

    /**
     * times is incremented before sending, so the first attempt leaves it at 1. Any remote type
     * other than local or remote sends nothing and never calls the listener.
     */
    private fun innerSendCommand(command: Command, listener: CommandListener) {
        command.times++
        val message = SocketMessage(roomOption.imUserId, SocketMessage.TYPE_COMMAND, null, command)
        Logger.singleInstance().command(Logger.LOGGER_SOURCE_SEND, message.sender, command)
        // Local channel: the message goes to this room's own listeners, then success is reported
        // synchronously.
        if (roomOption.remoteType == RoomOption.RECORD_TYPE_LOCAL) {
            //本地通道
            onReceiveCommand(message)
            listener.onSend(0, "消息发送成功")
        } else if (roomOption.remoteType == RoomOption.RECORD_TYPE_REMOTE) {
            //IM通道
            Socket.singleInstance().sendMsg(message) { code: Int, msg: String ->
                if (code == 0) {
                    // After a successful socket send, the sender's own listeners get the command
                    // only if isMineCommand accepts it.
                    if (isMineCommand(command)) {
                        onReceiveCommand(message)
                    }
                } else {
                    Logger.singleInstance().w("【消息通道】消息发送失败")
                }
                listener.onSend(code, msg)
            }
        }
    }

    /**
     * An agent handles every command. Other clients skip reply-action, leave-room, step-restart
     * and step-retry commands. The same filter applies to commands received from the socket and to
     * echoes of sent ones.
     */
    private fun isMineCommand(command: Command): Boolean {
        return isAgent || !(command.type == Command.TYPE_REPLY_ACTION || command.type == Command.TYPE_LEAVE_ROOM
                || command.type == Command.TYPE_STEP_RESTART || command.type == Command.TYPE_STEP_RETRY)
    }

    /**
     * Board data travels as raw bytes with no command attached, and only over the remote channel;
     * in local mode the listener is never called.
     */
    fun sendBoardMessage(data: ByteArray, listener: BoardMsgListener) {
        if (roomOption.remoteType == RoomOption.RECORD_TYPE_REMOTE) {
            Socket.singleInstance().sendMsg(SocketMessage(roomOption.imUserId, SocketMessage.TYPE_BOARD, data, null)) { code: Int, msg: String ->
                listener.onSend(code, msg)
            }
        }
    }

    /**
     * Runs a chain of steps: snapshot of the role's stream, face crop, preview in the ImageView,
     * JPEG upload, then imageVerify, and the callback gets the first failing step's code. A
     * missing stream returns 10001 at once. box, img and frame must be non-null whenever the
     * snapshot returns a bitmap.
     */
    fun roleRecognize(stepId: Int, role: Role, box: Size?, img: Size?, frame: Rect?, image: ImageView, callback: (code: Int, msg: String, result: Int?) -> Unit) {
        if (role.stream == null) {
            Logger.singleInstance().e("【人脸识别】辅流不存在")
            callback(10001, "辅流怎么不见了", null)
            return
        }
        Logger.singleInstance().i("【人脸识别】开始截图")
        snapshot(role.stream!!) { code, msg, bitmap ->
            if (code == 0) {
                Logger.singleInstance().i("【人脸识别】截图成功")
                val faceBitmap = if (bitmap != null) {
                    // cropTranslate maps the detection box, given in the image size, into a
                    // rectangle within the captured frame; that rectangle is cut from the
                    // snapshot.
                    val rect = FaceUtil.cropTranslate(box!!, img!!, frame!!)
                    Bitmap.createBitmap(bitmap, rect.x, rect.y, rect.width, rect.height)
                } else {
                    null
                }
                image.setImageBitmap(faceBitmap)

                val baos = ByteArrayOutputStream()
                faceBitmap?.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                baos.flush()
                baos.close()
                val res = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)

                // Sent as a data URL with a JPEG prefix; the returned picUrl is what the verify
                // request uses.
                uploadPicture("data:image/jpeg;base64,$res") { ret: Int, errMsg: String, data: DataBean? ->
                    if (ret == 0) {
                        // The verify request identifies the role by roleId as manId, together with
                        // the room and step.
                        val verifyParams = HashMap<String, Any>()
                        verifyParams["manId"] = role.roleId
                        verifyParams["roomId"] = roomId
                        verifyParams["stepId"] = stepId
                        verifyParams["photoUrl"] = data!!.picUrl
                        Logger.singleInstance().i("【人脸识别】开始识别 url:" + data.picUrl)
                        Face.imageVerify(verifyParams) { verifyRet: Int, verifyMsg: String, isSuccess: Int? ->
                            if (verifyRet == 0) {
                                // verifyRet 0 only means the call worked; a match needs isSuccess 1, so
                                // callers must check both.
                                if (isSuccess == null || isSuccess != 1) {
                                    Logger.singleInstance().e("【人脸识别】第三方返回失败 result:$isSuccess")
                                } else {
                                    Logger.singleInstance().i("【人脸识别】识别成功")
                                }
                            } else {
                                Logger.singleInstance().e("【人脸识别】识别失败 ret:$verifyRet msg:$verifyMsg")
                            }
                            callback.invoke(verifyRet, verifyMsg, isSuccess)
                        }
                    } else {
                        callback.invoke(ret, errMsg, null)
                    }
                }
            } else {
                Logger.singleInstance().e("【人脸识别】截图失败")
                callback.invoke(code, msg, null)
            }
        }
    }

    /**
     * The callback fires only when playback ends, always with code 0 and an empty message; word
     * progress is dropped.
     */
    fun voicePlay(text: String, callback: (code: Int, msg: String) -> Unit) {

        Log.d("RoomDebug", "语音播报，文字2：" + text)
        Logger.singleInstance().i("【语音播报】开始播报")

        mVoice.play(text, object : PlayListener {
            override fun callback() {
                Logger.singleInstance().i("【语音播报】播报结束")
                callback.invoke(0, "")
            }

            override fun onTTSPlayProgress(currentWord: String?, currentIndex: Int) {
            }
        })
    }

    /**
     * Passes the caller's listener through unchanged, so onTTSPlayProgress reaches it.
     */
    fun voicePlay(text: String, playListener: PlayListener) {
        Log.d("RoomDebug", "语音播报，文字：" + text)
        Logger.singleInstance().i("【语音播报】开始播报")
        mVoice.play(text, playListener)
    }

    fun voicePlayPause() {
        mVoice.pause()
    }

    fun voicePlayResume() {
        mVoice.resume()
    }

    /**
     * recognize is started inside ThreadUtil.switchThread, and each event is re-posted with
     * switchMainThread before reaching the caller. onSegmentSuccess is the only event that is not
     * logged.
     */
    fun voiceRecognize(time: Long, listener: RecognizeListener) {
        Logger.singleInstance().i("【语音识别】识别调用")
        ThreadUtil.switchThread {
            mVoice.recognize(time, object : RecognizeListener {
                override fun onStartRecord() {
                    Logger.singleInstance().i("【语音识别】开始识别")
                    ThreadUtil.switchMainThread { listener.onStartRecord() }
                }

                override fun onSliceSuccess(result: String) {
                    Logger.singleInstance().i("【语音识别】识别到 $result")
                    ThreadUtil.switchMainThread { listener.onSliceSuccess(result) }
                }

                override fun onSegmentSuccess(result: String) {
                    ThreadUtil.switchMainThread { listener.onSegmentSuccess(result) }
                }

                override fun onResult(code: Int, msg: String, result: String?) {
                    ThreadUtil.switchMainThread {
                        if (code == 0) {
                            Logger.singleInstance().i("【语音识别】识别到 $result")
                        } else {
                            Logger.singleInstance().e("【语音识别】识别失败 code:$code msg:$msg")
                        }
                        listener.onResult(code, msg, result)
                    }
                }
            })
        }
    }

    /**
     * Both stop and cancel are dispatched through switchThread, like recognize.
     */
    fun voiceStopRecognize() {
        LogUtil.e("RoomDebug", "结束录制 语音录制")
        Logger.singleInstance().i("【语音识别】主动结束识别")
        ThreadUtil.switchThread { mVoice.stopRecognize() }
    }

    fun voiceCancelRecognize() {
        LogUtil.e("RoomDebug", "停止录制 语音录制")
        Logger.singleInstance().i("【语音识别】停止识别")
        ThreadUtil.switchThread { mVoice.cancelRecognize() }
    }

    /**
     * Code 0 means only that the request completed. A null data or isMatch false still arrives
     * with code 0, so callers must inspect data.
     */
    fun textRecognize(base64: String, trackStr: String, word: String, id: Int, callback: (code: Int, msg: String, data: CheckIdentityData?) -> Unit) {
        Logger.singleInstance().i("【文字识别】开始识别:$word")
        Text.recognize(TextOption(base64, trackStr, word, id)) { code, msg, data ->
            if (code == 0) {
                if (data != null) {
                    if (data.isMatch) {
                        Logger.singleInstance().i("【文字识别】识别成功:$word")
                    } else {
                        Logger.singleInstance().e("【文字识别】第三方返回失败:$word isMatch:${data.isMatch}")
                    }
                } else {
                    Logger.singleInstance().e("【文字识别】第三方返回失败:$word isMatch: null")
                }
            } else {
                Logger.singleInstance().e("【文字识别】识别失败:$word ret:$code msg:$msg")
            }
            callback.invoke(code, msg, data)
        }
    }

    /**
     * The server's ret, errMsg and data are passed through. A transport failure becomes code 99999
     * with its message, and callbacks run on the main thread. The ?. chain makes no request and no
     * callback when the service returns null.
     */
    fun uploadPicture(base64: String, callback: (code: Int, msg: String, data: DataBean?) -> Unit) {
        Logger.singleInstance().i("图片上传")
        val data = HashMap<String, Any>()
        data["imgData"] = base64
        data["bizId"] = 1001
        HttpHelper.create(RoomService::class.java, AppConfig.BASEURL)
                .uploadPicture(data)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : RxSubscriber<UploadEntity>(HttpHelper.getContext()) {
                    override fun onSuccess(t: UploadEntity) {
                        if (t.ret == 0) {
                            Logger.singleInstance().i("图片上传成功")
                        } else {
                            Logger.singleInstance().e("图片上传返回失败 ret:${t.ret} msg:${t.errMsg}")
                        }
                        callback.invoke(t.ret, t.errMsg, t.data)
                    }

                    override fun onFailure(msg: String?, code: Int) {
                        Logger.singleInstance().e("图片上传返回失败 ret:99999 msg:$msg")
                        callback.invoke(99999, msg.orEmpty(), null)
                    }
                })
    }

    /**
     * On success the recording flag is set and the fail count is reset before checkTogether runs,
     * so detection starts before the caller hears 0. The third callback argument is always "".
     */
    protected fun startRecord(callback: (code: Int, msg: String, errMsg: String) -> Unit) {
        Logger.singleInstance().i("开启屏幕录制")
        val param = HashMap<String, Any>()
        param["roomId"] = roomId
        HttpHelper.create(RoomService::class.java, AppConfig.BASEURL)
                .beginRecord(param)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : RxSubscriber<CommonEntity>(HttpHelper.getContext()) {
                    override fun onSuccess(t: CommonEntity) {
                        if (t.ret == 0) {
                            Logger.singleInstance().i("开启屏幕录制成功")
                            mRecording = true
                            mUntogetherTimes = 0
                            checkTogether()
                            callback.invoke(0, "开始录制", "")
                        } else {
                            Logger.singleInstance().e("开启屏幕录制失败 ret:${t.ret} msg: ${t.errMsg}")
                            callback.invoke(t.ret, t.errMsg, "")
                        }
                    }

                    override fun onFailure(msg: String?, code: Int) {
                        Logger.singleInstance().e("开启屏幕录制失败 ret:99999 msg: $msg")
                        callback.invoke(99999, "开始录制失败", "")
                    }
                })
    }

    /**
     * Recording state and the timer are cleared whatever code the stop command's send returned;
     * that code is passed through.
     */
    protected fun stopRecord(callback: (code: Int, msg: String, errMsg: String) -> Unit) {
        sendCommand(Command(Command.TYPE_STOP_RECORD)) { code, _ ->
            mRecording = false
            mRxTimer?.cancel()
            callback.invoke(code, "结束录制成功", "")
        }
    }

    /**
     * The stop command is sent first, then the HTTP cancel with termId set to the stream id.
     * Recording is cleared only when the server returns ret 0. Both server branches report the
     * command's send code; a transport failure reports 99999.
     */
    protected fun cancelRecord(callback: (code: Int, msg: String, errMsg: String) -> Unit) {
        sendCommand(Command(Command.TYPE_STOP_RECORD)) { code, _ ->
            Logger.singleInstance().i("取消双录任务录制")
            val param = HashMap<String, Any>()
            param["termId"] = roomOption.streamId
            HttpHelper.create(RoomService::class.java, AppConfig.BASEURL)
                    .cancelRecord(param)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(object : RxSubscriber<CommonEntity>(HttpHelper.getContext()) {
                        override fun onSuccess(t: CommonEntity) {
                            if (t.ret == 0) {
                                mRecording = false
                                mRxTimer?.cancel()
                                Logger.singleInstance().i("双录任务录制取消成功")
                                callback.invoke(code, "取消成功", "")
                            } else {
                                Logger.singleInstance().e("双录任务录制取消失败 ret:${t.ret} msg: ${t.errMsg}")
                                callback.invoke(code, "取消失败", "")
                            }
                        }

                        // Named code1 so the outer send code stays visible in this block.
                        override fun onFailure(msg: String?, code1: Int) {
                            Logger.singleInstance().e("双录任务录制取消失败 ret:99999 msg: $msg")
                            callback.invoke(99999, "取消失败", "")
                        }
                    })
        }
    }

    /**
     * Starts the Screen clock that recordKeyframe reads.
     */
    fun setStartTime() {
        mScreen.start()
    }

    /**
     * Rebinds only when the view differs, so repeated calls with the same view do nothing.
     */
    fun bindStream2View(stream: VideoStream, view: TXCloudVideoView) {
        if (stream.view != view) {
            mRtc.bindStream2View(stream.rtcStream, view)
            stream.view = view
        }
    }

    /**
     * Copy-screen binding applies only in remote mode with a known role.
     */
    fun bindCopyScreenView(role: Role?, view: TXCloudVideoView) {
        if (roomOption.remoteType == RoomOption.RECORD_TYPE_REMOTE && role != null) {
            mRtc.bindCopyScreenView(role, view)
        }
    }

    fun muteAllRemoteAudio(mute: Boolean) {
        mRtc.muteAllRemoteAudio(mute)
    }

    /**
     * Snapshots every stream and counts faces, expecting as many as that stream's roles. The round
     * finishes when execCount reaches the stream count, then posts the totals to the main thread.
     * Example: 3 roles in 2 streams; A detects 2 faces, B's snapshot fails, giving state false,
     * expect 3, real 2, relation {A:true, B:false}. With no streams no result is produced.
     */
    private fun togetherDetect() {
        var state = true
        val expect = roomOption.roles.size
        var real = 0
        var execCount = 0
        val relation = HashMap<String, Boolean>()
        videoStreams.forEach {
            val stream = it.rtcStream
            snapshot(stream) { code, _, bitmap ->
                if (code == 0) {
                    mFace.detect(bitmap!!, it.roles.size) { ret, _, faceCount ->
                        execCount++
                        real += faceCount
                        if (ret == 0) {
                            relation[it.rtcStream.streamId] = true
                        } else {
                            state = false
                            relation[it.rtcStream.streamId] = false
                        }
                        if (execCount == videoStreams.size) {
                            ThreadUtil.switchMainThread {
                                togetherDetectResult(state, expect, real, relation)
                            }
                        }
                    }
                } else {
                    Logger.singleInstance().e("【同框检测】 视频流:" + it.rtcStream.streamId + "截图失败")
                    execCount++
                    state = false
                    relation[it.rtcStream.streamId] = false
                    if (execCount == videoStreams.size) {
                        ThreadUtil.switchMainThread {
                            togetherDetectResult(state, expect, real, relation)
                        }
                    }
                }
            }
        }
    }

    /**
     * Example with interval 5, notifyFailCnt 2 and abortFailCnt 4. Failure 2 sends status 1 with
     * "10s未同框", and the listener gets 1. Failure 3 sends status 1, but the listener gets 0.
     * Failure 4 sends status 2 with "20s未同框", and the listener gets 2. Later failures keep sending
     * 2, but the listener gets 0.
     */
    internal fun togetherDetectResult(state: Boolean, expect: Int, real: Int, relation: Map<String, Boolean>) {
        if (state) {
            mUntogetherTimes = 0
        } else {
            mUntogetherTimes++
        }
        // Entries follow HashMap iteration order, so equal maps give equal strings for the
        // comparison below.
        val buffer = StringBuffer()
        for ((key, value) in relation.entries) {
            if (value) {
                buffer.append("$key:1-")
            } else {
                buffer.append("$key:0-")
            }
        }

        //失败状态 且 已达到提示阈值   需要发通知
        //前后两次同框关系不相同   需要发通知
        if (!state && roomOption.checkInABoxCfg.notifyFailCnt <= mUntogetherTimes || mTogetherRelationStr != buffer.toString()) {
            mTogetherRelationStr = buffer.toString()

            var needNotify = false
            var status = 0 //0：正常，1：警告，2：严重
            val param = HashMap<String, Any>()
            param["state"] = state
            param["expect"] = expect
            param["real"] = real
            param["ext"] = relation
            param["second"] = recordKeyframe
            param["msg"] = ""
            // status stays 0 while the round succeeded or nothing is recording, even if the
            // relation changed.
            if (state || !mRecording) {
                //当前未在录制中 或 当前同框成功
            } else if (mUntogetherTimes >= roomOption.checkInABoxCfg.abortFailCnt) {//达到中止阈值
                param["msg"] = "${mUntogetherTimes * roomOption.checkInABoxCfg.checkInterval}s未同框"
                // needNotify is true only on the round that first hits a threshold exactly, so the
                // listener is alerted once per threshold.
                needNotify = mUntogetherTimes == roomOption.checkInABoxCfg.abortFailCnt
                status = 2
            } else if (mUntogetherTimes >= roomOption.checkInABoxCfg.notifyFailCnt) {//达到警告
                param["msg"] = "${mUntogetherTimes * roomOption.checkInABoxCfg.checkInterval}s未同框"
                needNotify = mUntogetherTimes == roomOption.checkInABoxCfg.notifyFailCnt
                status = 1
            }
            param["notify"] = status

            val command = Command(Command.TYPE_TOGETHER, param)
            // Presetting times to 2 means the send starts at 3, which limits or removes any
            // resend; the send result is ignored.
            command.times = 2
            command.ignore = true
            sendCommand(command) { _, _ ->

            }
            // The listener is called whether or not the command was delivered.
            roomListener?.onTogetherStatusChanged(state, expect, real, relation, if (needNotify) status else 0)
        }

    }

    /**
     * Converts the RTC lambda callback into a RoomSnapshotListener call.
     */
    private fun snapshot(stream: RTCStream, listener: RoomSnapshotListener) {
        mRtc.snapshot(stream) { code, msg, bitmap ->
            listener.onSnapshotComplete(code, msg, bitmap)
        }
    }

    /**
     * Board messages go to board listeners; commands pass through isMineCommand first. Other
     * message types are dropped.
     */
    override fun onReceiveMessage(msg: SocketMessage) {
        if (msg.type == SocketMessage.TYPE_BOARD) {
            onReceiveBoardMessage(msg.data!!)
        } else if (msg.type == SocketMessage.TYPE_COMMAND) {
            if (isMineCommand(msg.custom!!)) {
                onReceiveCommand(msg)
            }
        }
    }

    override fun onConnectError(code: Int, msg: String) {
        Logger.singleInstance().e("【IM】 连接错误 code:$code desc:$msg")
    }

    override fun userOnTickedOffline() {
        Logger.singleInstance().e("【IM】 用户：${roomOption.imUserId}被踢下线")
        roomListener?.userOnTickedOffline()
    }

    override fun onGroupDismissed() {
        Logger.singleInstance().e("【IM】 群组：${roomId}被解散")
        roomListener?.onGroupDismissed()
    }

    /**
     * Ids already in streamRolesMap are ignored. A stream is accepted only after the term info
     * request succeeds; failures are just logged, and the stream is not added.
     */
    override fun streamJoin(stream: RTCStream) {
        if (streamRolesMap[stream.streamId] != null) {
            return
        }
        Logger.singleInstance().i("【视频流】视频流进入" + stream.streamId)
        val params = HashMap<String, Any>()
        params["termId"] = stream.streamId
        HttpHelper.create(RoomService::class.java, AppConfig.BASEURL)
                .getTermBriefInfo(params)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : RxSubscriber<TermBriefInfo>(HttpHelper.getContext()) {
                    override fun onSuccess(t: TermBriefInfo) {
                        if (t.ret == 0) {
                            Logger.singleInstance().i("【视频流】视频流进入成功" + stream.streamId)
                            termBriefInfo(t, stream)
                        } else {
                            Logger.singleInstance().e("【视频流】视频流进入失败" + stream.streamId + " ret:" + t.ret + " msg: " + t.errMsg)
                        }
                    }

                    override fun onFailure(msg: String?, code: Int) {
                        Logger.singleInstance().e("【视频流】视频流进入失败" + stream.streamId + " ret:99999 msg: " + msg)
                    }
                })
    }

    /**
     * If the owner already has another stream, the new stream is kept only when it was added
     * later. Example: owner stream S1 added at 100; S2 added at 90 is dropped, while S3 added at
     * 120 replaces S1 and removes S1 from videoStreams.
     */
    internal fun termBriefInfo(t: TermBriefInfo, stream: RTCStream) {
        val termInfo = t.data.termInfo
        val info = StreamCreateInfo(stream, termInfo.ownerManId, termInfo.addtime)
        val lastInfo = ownerStreamMap[info.ownerManId]
        if (lastInfo != null && info.stream.streamId != lastInfo.stream.streamId) {//同一房主已有另一条辅流
            if (info.addTime <= lastInfo.addTime) {//当前辅流不晚于旧辅流创建，不认可此辅流有效，直接返回
                return
            }
        }

        ownerStreamMap[info.ownerManId] = info
        if (lastInfo != null) {
            clearRoleStream(lastInfo.stream.streamId)
        }

        // Participants are matched to configured roles by manId equal to roleId. Unmatched
        // participants are skipped, and the shared Role objects are rebound to this stream.
        val roles = ArrayList<Role>()
        termInfo.participant.forEach { role ->
            roomOption.roles.firstOrNull { it.roleId == role.manId }?.let {
                it.stream = stream
                roles.add(it)
            }
        }
        streamRolesMap[stream.streamId] = StreamRoleInfo(termInfo.ownerManId, roles)

        // Refreshes the copy-screen view if its current role is a participant of this stream.
        val copyScreenBindRole = mRtc.getCurCopyRole()
        if (copyScreenBindRole != null && termInfo.participant.any { it.manId == copyScreenBindRole.roleId }) {
            mRtc.refreshCopyScreenView(copyScreenBindRole)
        }

        // Builds the display label: each participant's type names joined by "/", followed by the
        // name, with participants separated by "、", as in "typeA/typeBName1、typeCName2".
        val buffer = StringBuffer()
        t.data.termInfo.participant.forEach { r ->
            val roleTypes = StringBuffer()
            r.partRoleTypeList.forEach {
                if (roleTypes.isEmpty()) {
                    roleTypes.append(Role.getRoleTypeName(it))
                } else {
                    roleTypes.append("/" + Role.getRoleTypeName(it))
                }
            }
            if (buffer.isEmpty()) {
                buffer.append(roleTypes.toString() + r.name)
            } else {
                buffer.append("、$roleTypes${r.name}")
            }
        }
        videoStreams.add(VideoStream(stream, roles, buffer.toString(), t.data.termInfo.showAddr, null))
        if (videoStreams.size > 1) {
            // Sorted by the smallest type value among a stream's roles; a role with no types
            // counts as 0.
            videoStreams.sortBy { it.roles.minOf { roleItem -> roleItem.typeList.minOrNull() ?: 0 } }
        }
        roomListener?.onStreamChanged(videoStreams, null)
        // Checked before isAllRolesReady is updated, so the join notice goes out only on the
        // change from missing to all present.
        if (mRecording && !isAllRolesReady && checkAllRolesReady()) {//录制过程中  有人恢复在线  通知端侧
            onStreamChangedInRecording(RECORDING_STREAM_JOIN)
        }
        isAllRolesReady = checkAllRolesReady()
        if (isAllRolesReady) {
            Logger.singleInstance().i("【视频流】检查人员已到齐")
        } else {
            Logger.singleInstance().i("【视频流】检查人员未到齐")
        }
        if (mRecording) {
            // Clearing the relation string makes the next detection result send a command.
            mTogetherRelationStr = ""
            checkTogether()
        }
    }

    /**
     * Comparing sizes shows whether the stream was known; unknown streams raise no stream-change
     * event.
     */
    override fun streamLeave(stream: RTCStream) {
        Logger.singleInstance().i("【视频流】视频流离开" + stream.streamId)
        val beforeSize = videoStreams.size
        clearRoleStream(stream.streamId)
        val afterSize = videoStreams.size
        if (beforeSize != afterSize) {
            roomListener?.onStreamChanged(videoStreams, stream.streamId)
            // The leave notice goes out only if everyone was present before this leave, checked
            // before the value is recomputed.
            if (mRecording && isAllRolesReady) {//录制过程中  有人掉线  通知端侧
                onStreamChangedInRecording(RECORDING_STREAM_LEAVE)
            }
        }
        isAllRolesReady = checkAllRolesReady()
        if (isAllRolesReady) {
            Logger.singleInstance().i("【视频流】检查人员已到齐")
        } else {
            Logger.singleInstance().i("【视频流】检查人员未到齐")
        }
        // When roles are now missing, checkTogether cancels the timer and runs a single detection,
        // so periodic checks stop until everyone is back.
        if (mRecording) {
            checkTogether()
        }
    }

    override fun onError(code: Int, msg: String?, extraInfo: Bundle?) {
        roomListener?.onError(code, msg.orEmpty())
    }

    open fun onReceiveBoardMessage(data: ByteArray) {
        msgListeners.forEach {
            it.onReceiveBoardMessage(data)
        }
    }

    open fun onReceiveCommand(message: SocketMessage) {
        msgListeners.forEach {
            it.onReceiveCommand(message.custom!!)
        }
        if (message.custom != null) {
            Logger.singleInstance().command(Logger.LOGGER_SOURCE_RECEIVE, message.sender, message.custom!!)
        }
    }

    /**
     * A leave carries a user tip and "msg"; a join sends no msg and an empty tip. The listener is
     * told after the send, whatever its result.
     */
    open fun onStreamChangedInRecording(state: Int) {
        val param = HashMap<String, Any>()
        param["state"] = state
        param["second"] = recordKeyframe
        var tip = ""
        if (state == RECORDING_STREAM_LEAVE) {
            tip = "因存在人员掉线，录制暂停。请等待掉线人员同框后继续录制。"
            param["msg"] = tip
        }

        sendCommand(Command(Command.TYPE_STREAM_STATE_IN_RECORDING, param)) { _, _ ->
            roomListener?.onStreamChangedInRecording(state, tip)
        }
    }

    /**
     * Roles are unbound only if the owner's current stream is this one. After a newer stream
     * replaced it, the roles now point to the newer stream and keep it. The stream is removed from
     * videoStreams in every case.
     */
    private fun clearRoleStream(streamId: String) {
        streamRolesMap[streamId]?.run {
            ownerStreamMap[this.ownerManId]?.let {
                if (it.stream.streamId == streamId) {//的确为当前被销毁辅流
                    this.roles.forEach { role ->
                        role.stream = null
                    }
                }
            }
            streamRolesMap.remove(streamId)
        }
        videoStreams.removeAll(videoStreams.filter { it.rtcStream.streamId == streamId })
    }

    /**
     * Counts every configured role, so one unbound role keeps this false.
     */
    private fun checkAllRolesReady(): Boolean {
        return roomOption.roles.all { it.stream != null }
    }

    /**
     * Does nothing unless recording, and cancels any earlier timer. With all roles present,
     * detection repeats every checkInterval seconds (5 gives 5000 ms); otherwise one detection
     * runs at once.
     */
    private fun checkTogether() {
        if (!mRecording) {
            return
        }
        mRxTimer?.cancel()
        if (isAllRolesReady) {
            Logger.singleInstance().i("【同框检测】检查人员已到齐 interval:" + roomOption.checkInABoxCfg.checkInterval + " notify: " + roomOption.checkInABoxCfg.notifyFailCnt + " abort: " + roomOption.checkInABoxCfg.abortFailCnt)
            mRxTimer = TimerUtil.interval(roomOption.checkInABoxCfg.checkInterval.toLong() * 1000) {
                togetherDetect()
            }
        } else {
            Logger.singleInstance().i("【同框检测】检查人员未到齐")
            togetherDetect()
        }
    }


    companion object {
        /**
         * Values sent as "state" in the stream-state command and passed to
         * onStreamChangedInRecording.
         */
        const val RECORDING_STREAM_LEAVE = 1
        const val RECORDING_STREAM_JOIN = 2
    }
}
