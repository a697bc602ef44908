/*
 * Records the screen to a file and compresses the result, driven by a bound client through a
 * Messenger. onBind stores the screen-capture consent and enters the foreground, and every message
 * is then handled on the main thread. startRecord chains recorder, projection and a mirroring
 * virtual display. stopRecord tears all three down, and finishRecord then hands the file to
 * VideoInvoke. Replies go to the last client that supplied replyTo. Log lines and a once-a-second
 * microphone level are also broadcast within the app's own package.
 */
package com.meldara.room.screen

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.core.app.NotificationCompat
import com.google.gson.Gson
import com.meldara.common.utils.log.LogUtil
import com.meldara.video.FileUtils
import com.meldara.video.OnVideoTrimListener
import com.meldara.video.VideoInvoke
import com.meldara.video.VideoTrimmerUtil

/**
 * 录屏服务：录制界面通过 Messenger 控制
 * 收到 273/288 开始录屏（回复 288：VideoPath、recordRun），289 取消（回复 294），
 * 292 结束录屏并压缩（回复 295，压缩完成回复 293：VideoPath、recordStatus、VideoBean），
 * 297 查询压缩进度（回复 296：progress）；停止录屏失败回复 294
 */
class ScreenshotsService : Service() {

    /**
     * Result code and data of the screen-capture consent, read from the binding intent in onBind.
     * Each startRecord passes both to getMediaProjection, so a recording needs a bind that
     * supplied them.
     */
    private var mResultCode = 0
    private var mResultData: Intent? = null
    /**
     * Used only as the first argument to initVideoInvoke, as text; it is 0 when the binding intent
     * has no mRoomId extra.
     */
    private var mRoomId = 0

    private var mMediaProjection: MediaProjection? = null
    private var mVirtualDisplay: VirtualDisplay? = null
    /**
     * Set only after start() succeeds, so stopRecord never calls stop() on a recorder that was not
     * started; the amplitude task also polls it.
     */
    private var mMediaRecorder: MediaRecorder? = null
    /**
     * Path of the current recording; finished() replaces it with the path chosen after
     * compression. It is reported in the 288 and 293 replies.
     */
    private var mVideoPath: String? = null
    private var isRecording = false
    private var mVideoInvoke: VideoInvoke? = null

    //录制界面的Messenger，取自最近一条消息的replyTo
    private var mClient: Messenger? = null
    /**
     * A main-thread handler shared by the amplitude task and the projection callback. Because the
     * Messenger's handler is on the main thread too, message handling, ticks and callbacks never
     * run at once.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    private val mMessenger = Messenger(object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Only messages that carry replyTo change the client, so every reply, including the
            // later 293, goes to the last sender that gave one. If none ever did, reply drops
            // everything.
            msg.replyTo?.let { mClient = it }
            when (msg.what) {
                273, 288 -> startRecord()
                289 -> {
                    stopRecord()
                    reply(294, Bundle())
                }
                292 -> finishRecord()
                297 -> reply(296, Bundle().apply { putInt("progress", mVideoInvoke?.getProgress() ?: 0) })
            }
        }
    })

    //录制中每秒广播一次麦克风音量
    private val mAmplitudeTask = object : Runnable {
        override fun run() {
            val amplitude = mMediaRecorder?.maxAmplitude ?: 0
            // maxAmplitude gives the peak since its previous call, so each tick covers about the
            // past second. It becomes 20·log10: a peak of 1000 gives 60 and 32767 gives 90, while
            // 0 or 1 give 0, which keeps log10(0) out.
            val db = if (amplitude > 1) (20 * Math.log10(amplitude.toDouble())).toInt() else 0
            sendBroadcast(
                Intent(MaxAmplitudeReceiver.BROADCAST_ACTION_DISC).setPackage(packageName)
                    .putExtra(MaxAmplitudeReceiver.EXTRA_DB, db)
            )
            // The task reposts itself every second until stopRecord removes it; each successful
            // start posts it once.
            mHandler.postDelayed(this, 1000)
        }
    }

    override fun onBind(intent: Intent): IBinder {
        // Android calls onBind for the first bind with a given intent and hands later clients the
        // same binder, so these extras come from that first bind.
        mResultCode = intent.getIntExtra("code", 0)
        mResultData = intent.getParcelableExtra("data")
        mRoomId = intent.getIntExtra("mRoomId", 0)
        // The foreground state is entered before the client receives the binder, so any start
        // message reaches getMediaProjection inside a foreground service.
        startForeground()
        return mMessenger.binder
    }

    override fun onDestroy() {
        // This releases recorder, display and projection only if still recording, then frees a
        // compression run that is still held.
        stopRecord()
        mVideoInvoke?.destroy()
        stopForeground(true)
        super.onDestroy()
    }

    /**
     * 录屏需要前台服务（Android 10 起类型为 mediaProjection）
     */
    private fun startForeground() {
        val channelId = "ScreenshotsService"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId, applicationInfo.loadLabel(packageManager), NotificationManager.IMPORTANCE_LOW
            )
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
        // The notification reuses the channel id and the app label; IMPORTANCE_LOW keeps it
        // silent.
        val notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(android.R.drawable.presence_video_online)
            .setContentTitle(applicationInfo.loadLabel(packageManager))
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
        } else {
            startForeground(1, notification)
        }
    }

    private fun startRecord() {
        // A start while already recording changes nothing and just replies 288 with the current
        // path and recordRun true.
        if (!isRecording) {
            val metrics = DisplayMetrics()
            (getSystemService(WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(metrics)
            val bean = MediaRecorderUtils().getMediaRecorder()
            try {
                // The size is the full physical screen including system bars, for example
                // 1080x2400. It must be set before prepare(), and the recorder's surface is usable
                // only after prepare().
                bean.mediaRecord.setVideoSize(metrics.widthPixels, metrics.heightPixels)
                bean.mediaRecord.prepare()
                val manager = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
                mMediaProjection = manager.getMediaProjection(mResultCode, mResultData)
                // Android 14 起开始投屏前必须注册回调
                mMediaProjection?.registerCallback(object : MediaProjection.Callback() {}, mHandler)
                // The display mirrors the screen onto the recorder's surface at the same size and
                // density, so frames reach the recorder once start() runs.
                mVirtualDisplay = mMediaProjection?.createVirtualDisplay(
                    "ScreenshotsService", metrics.widthPixels, metrics.heightPixels, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, bean.mediaRecord.surface, null, null
                )
                bean.mediaRecord.start()
                mMediaRecorder = bean.mediaRecord
                mVideoPath = bean.path
                isRecording = true
                mHandler.post(mAmplitudeTask)
                log(MsgReceiver.LOG_TYPE_I, "开始录屏：${bean.path}")
            } catch (e: Exception) {
                // On any failure, whatever was opened so far is released and isRecording stays
                // false. The reply then reports recordRun false, with mVideoPath left from the
                // last success or finish.
                bean.mediaRecord.release()
                mVirtualDisplay?.release()
                mMediaProjection?.stop()
                log(MsgReceiver.LOG_TYPE_E, "录屏失败：$e")
            }
        }
        reply(288, Bundle().apply {
            putString("VideoPath", mVideoPath)
            putBoolean("recordRun", isRecording)
        })
    }

    /**
     * 停止录屏，返回录制的文件是否完整
     */
    private fun stopRecord(): Boolean {
        if (!isRecording) return false
        // Cleared first, so a repeated stop or finish returns false at once.
        isRecording = false
        mHandler.removeCallbacks(mAmplitudeTask)
        val stopped = try {
            // MediaRecorder.stop() throws when no valid data was recorded, for example when
            // stopped right after starting. The file is then unusable, so false is returned, but
            // the releases below still run.
            mMediaRecorder?.stop()
            true
        } catch (e: RuntimeException) {
            log(MsgReceiver.LOG_TYPE_E, "停止录屏失败：$e")
            false
        }
        mMediaRecorder?.release()
        mMediaRecorder = null
        mVirtualDisplay?.release()
        mVirtualDisplay = null
        mMediaProjection?.stop()
        mMediaProjection = null
        return stopped
    }

    /**
     * 结束录屏并压缩，留下较小的文件交给录制界面
     */
    private fun finishRecord() {
        // The path is read before stopRecord; a failed stop or a missing path both reply 294 and
        // skip compression.
        val inputPath = mVideoPath
        if (!stopRecord() || inputPath == null) {
            reply(294, Bundle())
            return
        }
        log(MsgReceiver.LOG_TYPE_I, "结束录屏：$inputPath")
        // 295 tells the client that compression has begun; 293 follows from a listener callback.
        reply(295, Bundle())
        // Example: /a/rec.mp4 gives /a/rec_zip.mp4. A path with no dot keeps its whole text, so
        // /a/rec also gives /a/rec_zip.mp4.
        val outputPath = inputPath.substringBeforeLast(".") + "_zip.mp4"
        mVideoInvoke = VideoTrimmerUtil.initVideoInvoke(mRoomId.toString(), inputPath, outputPath,
            object : OnVideoTrimListener {
                override fun onStart() {}

                override fun onProgress(progress: Int, progressTime: Long) {}

                override fun onFinish() {
                    // getSuitablePath returns a pair: the path handed back, and a message that is
                    // only logged.
                    val suitable = mVideoInvoke!!.getSuitablePath()
                    log(MsgReceiver.LOG_TYPE_I, suitable.second)
                    finished(suitable.first)
                }

                override fun onError(message: String?) {
                    // 压缩失败时交回原视频
                    log(MsgReceiver.LOG_TYPE_E, "$message")
                    FileUtils.deleteFile(outputPath)
                    finished(inputPath)
                }
            })
        // Compression starts only after mVideoInvoke is assigned, because both listener outcomes
        // read it back.
        mVideoInvoke!!.runCommand()
    }

    private fun finished(path: String) {
        mVideoPath = path
        val videoInvoke = mVideoInvoke!!
        // The run is destroyed before the reply, yet its videoBean is still serialised to JSON
        // into VideoBean afterwards.
        videoInvoke.destroy()
        reply(293, Bundle().apply {
            putString("VideoPath", path)
            // stopRecord cleared isRecording, so this is false unless a new recording started
            // during compression.
            putBoolean("recordStatus", isRecording)
            putString("VideoBean", Gson().toJson(videoInvoke.videoBean))
        })
    }

    private fun reply(what: Int, data: Bundle) {
        val msg = Message.obtain(null, what)
        msg.data = data
        try {
            // With no client yet, nothing is sent; a RemoteException, as when the client's process
            // has died, is printed and dropped.
            mClient?.send(msg)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    private fun log(type: String, msg: String) {
        // Every type goes to LogUtil.d; the broadcast, limited to this package by setPackage,
        // carries the type for MsgReceiver.
        LogUtil.d("ScreenshotsService", msg)
        sendBroadcast(
            Intent(MsgReceiver.BROADCAST_ACTION_DISC).setPackage(packageName)
                .putExtra(MsgReceiver.EXTRA_TYPE, type)
                .putExtra(MsgReceiver.EXTRA_MSG, msg)
        )
    }
}
