package com.meldara.room.rtc

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import com.meldara.common.AppConfig
import com.meldara.room.Role
import com.meldara.room.log.Logger
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener

/**
 * The room's streams over TRTC. The stream room is the recording room (roomId); each terminal is a
 * user of it named by its stream id. Every stream in the room, this terminal's own included, is
 * reported through RTCListener.streamJoin, and its going through streamLeave.
 */
class RTC(activity: Activity, private val roomId: Int, streamId: String, remoteType: Int) {

    private val mCloud: TRTCCloud = TRTCCloud.sharedInstance(activity)
    /** The stream id this terminal enters with. */
    private var mStreamId: String = streamId
    private var mListener: RTCListener? = null
    private var mEnterRoomListener: RTCEnterRoomListener? = null
    private val mStreams = LinkedHashMap<String, RTCStream>()

    /** The role whose screen the copy view shows, and that view. */
    private var mCopyRole: Role? = null
    private var mCopyView: TXCloudVideoView? = null
    private var mCopyStreamId: String? = null

    private val mCloudListener = object : TRTCCloudListener() {
        override fun onEnterRoom(result: Long) {
            if (result > 0) {
                Logger.singleInstance().i("【视频流】进入房间成功 ${result}ms")
                streamJoin(RTCStream(mStreamId, RTCStream.TYPE_PUSH, ""))
            } else {
                Logger.singleInstance().e("【视频流】进入房间失败 code:$result")
                mEnterRoomListener?.onEnterRoom(result.toInt(), "进入房间失败")
            }
        }

        override fun onRemoteUserEnterRoom(userId: String) {
            streamJoin(RTCStream(userId, RTCStream.TYPE_PULL, ""))
        }

        override fun onRemoteUserLeaveRoom(userId: String, reason: Int) {
            mStreams.remove(userId)?.let { mListener?.streamLeave(it) }
        }

        override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
            mListener?.onError(errCode, errMsg, extraInfo)
        }
    }

    fun setListener(listener: RTCListener) {
        mListener = listener
    }

    /**
     * The listener hears only a failure to enter; success shows as streamJoin of this terminal's
     * own stream.
     */
    fun enterRoom(streamId: String, sig: String, listener: RTCEnterRoomListener) {
        mStreamId = streamId
        mEnterRoomListener = listener
        mCloud.setListener(mCloudListener)
        val params = TRTCCloudDef.TRTCParams()
        params.sdkAppId = AppConfig.SOCKET_IM_APP_ID
        params.userId = streamId
        params.userSig = sig
        params.roomId = roomId
        mCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL)
    }

    fun exitRoom() {
        mCloud.stopLocalPreview()
        mCloud.stopAllRemoteView()
        mCloud.exitRoom()
        mCloud.setListener(null)
        mStreams.clear()
    }

    fun bindStream2View(stream: RTCStream, view: TXCloudVideoView) {
        if (stream.type == RTCStream.TYPE_PUSH) {
            mCloud.startLocalPreview(true, view)
        } else {
            mCloud.startRemoteView(stream.streamId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, view)
        }
    }

    fun muteAllRemoteAudio(mute: Boolean) {
        mCloud.muteAllRemoteAudio(mute)
    }

    /**
     * Code 0 with the picture, or 1 when the stream gave none.
     */
    fun snapshot(stream: RTCStream, listener: RTCSnapshotListener) {
        val userId = if (stream.type == RTCStream.TYPE_PUSH) "" else stream.streamId
        mCloud.snapshotVideo(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) { bitmap: Bitmap? ->
            if (bitmap != null) {
                listener.onSnapshotComplete(0, "", bitmap)
            } else {
                listener.onSnapshotComplete(1, "截图失败", null)
            }
        }
    }

    /**
     * Shows the screen the role's terminal shares in view, following the role to a new stream
     * through refreshCopyScreenView.
     */
    fun bindCopyScreenView(role: Role, view: TXCloudVideoView) {
        stopCopyScreen()
        mCopyView = view
        refreshCopyScreenView(role)
    }

    fun refreshCopyScreenView(role: Role) {
        val view = mCopyView ?: return
        mCopyStreamId?.let { mCloud.stopRemoteView(it, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB) }
        mCopyRole = role
        mCopyStreamId = role.stream?.takeIf { it.type == RTCStream.TYPE_PULL }?.streamId
        mCopyStreamId?.let { mCloud.startRemoteView(it, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB, view) }
    }

    fun getCurCopyRole(): Role? {
        return mCopyRole
    }

    fun stopCopyScreen() {
        mCopyStreamId?.let { mCloud.stopRemoteView(it, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB) }
        mCopyStreamId = null
        mCopyRole = null
        mCopyView = null
    }

    private fun streamJoin(stream: RTCStream) {
        mStreams[stream.streamId] = stream
        mListener?.streamJoin(stream)
    }
}
