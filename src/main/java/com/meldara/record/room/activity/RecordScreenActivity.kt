package com.meldara.record.room.activity

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import androidx.viewbinding.ViewBinding
import com.meldara.common.otherwise
import com.meldara.common.utils.DisplayUtils
import com.meldara.common.utils.GsonUtils
import com.meldara.common.utils.ToastUtils
import com.meldara.common.utils.log.LogUtil
import com.meldara.common.yes
import com.meldara.library_base.activity.BaseViewBindActivity
import com.meldara.library_base.viewmodel.BaseViewModel
import com.meldara.monitor.ExceptionHandler
import com.meldara.network.core.GlobalConst
import com.meldara.network.core.LoadingDialog
import com.meldara.record.R
import com.meldara.record.view.pop.StopRecordPop
import com.meldara.room.RecordRoom
import com.meldara.room.log.Logger
import com.meldara.room.task.SegmentResult
import com.meldara.video.VideoBean
import com.meldara.xpopup.XPopup
import com.meldara.xpopup.core.BasePopupView
import com.meldara.xpopup.enums.PopupPosition
import java.util.Timer
import java.util.TimerTask

/**
 * What the local and remote record screens share: their exchange with the screen-recording
 * service (ScreenshotsService) through Messengers, the phone's monitors (RecordMonitor) and the
 * log of what they report, the one step popup on screen, leaving a recording (ask, cancel, end
 * the room) and the immediate submit. Each screen stops its own record view when the service
 * starts compressing, and submits its own results once the video is done.
 */
abstract class RecordScreenActivity<B : ViewBinding, VM : BaseViewModel> : BaseViewBindActivity<B, VM>(),
        OnMonitorListener {

    lateinit var mRecordRoom: RecordRoom
    protected var videoPath: String? = null
    protected var recordState: Boolean = false
    protected var isConn = false
    protected var timer: Timer? = null //服务计时器
    protected var timerTask: TimerTask? = null
    var baseStepPopupView: BasePopupView? = null

    protected abstract fun stopRecordView()

    protected abstract fun submitRecordInfo(result: ArrayList<SegmentResult>)

    fun sendMessage(code: Int) {
        sendMessage(code, null)
    }

    /**
     * Sends are dropped silently while no service is bound. An Int goes in arg1 and a String in
     * the data bundle under "content"; any other content type is ignored. replyTo lets the service
     * answer through mMessenger.
     */
    fun sendMessage(code: Int, content: Any?) {
        LogUtil.d("isConn $isConn")
        if (isConn) {
            val msg: Message = Message.obtain(null, code)
            content?.let {
                if (content is Int) {
                    msg.arg1 = content
                } else if (content is String) {
                    val bundle = Bundle()
                    bundle.putString("content", content)
                    msg.data = bundle
                }
            }
            msg.replyTo = mMessenger
            try {
                mService?.send(msg)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 指定录屏服务向本Activity发送消息的Messenger
     */
    private val mMessenger: Messenger = Messenger(object : Handler() {
        override fun handleMessage(msgFromServer: Message) {
            when (msgFromServer.what) {
                288 -> {
                    msgFromServer.data.apply {
                        videoPath = "${getString("VideoPath")}"
                        // Message 288 reads the flag under "recordRun", while 293 reads it under
                        // "recordStatus".
                        recordState = getBoolean("recordRun")
                        LogUtil.d("开始录制:$videoPath")
                        LogUtil.d("开始录制:$recordState")
                    }
                }
                304 -> {//服务计时器
                    LogUtil.d("time:  " + msgFromServer.arg1)
                }
                4371 -> {
                    LogUtil.d("path:    ${msgFromServer.data.getString("path")}")
                }

                296 -> {
                    //接收后端视频合成进度
                    LoadingDialog.changeProgress(
                        "视频生成中",
                        msgFromServer.data.getInt("progress")
                    );
                }
                295 -> {
                    stopRecordView()
                    LoadingDialog.showDialogForLoading(this@RecordScreenActivity, "视频处理中", false)
                    runTimesForMessage()
                }
                294 -> {
                    LogUtil.d("取消录制")
                    LoadingDialog.cancelDialogForLoading()
                }

                // Order matters here. The loading dialog and the 500 ms poll are stopped before
                // submission, and submission uses the path and flag read from this same message.
                293 -> {
                    LoadingDialog.cancelDialogForLoading();
                    stopTimer()
                    msgFromServer.data.apply {
                        videoPath = "${getString("VideoPath")}"
                        recordState = getBoolean("recordStatus")
                    }
                    LogUtil.d("录制结束 VideoPath:    $videoPath")
                    LogUtil.d("录制结束 recordState:  $recordState")
                    submitRecordInfo(mRecordRoom.result)

                    val o = GsonUtils.fromJson(
                        msgFromServer.data.getString("VideoBean"),
                        VideoBean::class.java
                    )
                    // GsonUtils may return null for a missing or unparsable "VideoBean". In that
                    // case no monitor event is sent, but submission above has already run.
                    o?.let { videoBean ->
                        ExceptionHandler.onEventObject(
                            this@RecordScreenActivity,
                            (videoBean.success).yes { BusinessMonitor.successTitle }
                                .otherwise { BusinessMonitor.failureTitle },
                            videoBean.getMap().apply {
                                // Adds "ua" to the bean's own map before it is passed on.
                                this["ua"] = GlobalConst.getUserAgent(this@RecordScreenActivity)
                            })
                    }
                }
            }

            super.handleMessage(msgFromServer)
        }
    })
    protected val handler: Handler = Handler()

    /**
     * 停止计时器
     */
    protected fun stopTimer() {
        try {
            timer?.cancel()
            timer?.purge()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun runTimesForMessage() {
        try {
            timer = Timer()
            timerTask = object : TimerTask() {
                override fun run() {
                    handler.post { sendMessage(297) }
                }
            }
            // Period of 1000 / 2 = 500 ms with no initial delay. Each tick is posted to the main
            // thread before sending. The timer is cancelled when message 293 arrives or in
            // onDestroy.
            timer?.schedule(timerTask, 0, (1000 / 2).toLong())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var mService: Messenger? = null
    protected val mConn: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            mService = Messenger(service)
            LogUtil.d("onServiceConnected")
            isConn = true

        }

        override fun onServiceDisconnected(name: ComponentName) {
            mService = null
            isConn = false
        }
    }

    override fun finish() {
        // A lateinit read before assignment throws, so the check lets finish run even before
        // initData has created the room.
        if (this::mRecordRoom.isInitialized) {
            mRecordRoom.destroy()
        }
        super.finish()
    }

    override fun onMonitorFluctuate(type: String, event: String, msg: String) {
        val content = "【$type】" + "_" + event + "_" + msg
        LogUtil.d("Falcon-onMonitorFluctuate", content)
        // Lifecycle and network changes are logged as info, and audio and peripheral events as
        // warnings. Other types reach only LogUtil.
        when (type) {
            "监测变化" -> {
                Logger.singleInstance().i(content)
            }
            "音频抢断" -> {
                Logger.singleInstance().w(content)
            }
            "外设状态" -> {
                Logger.singleInstance().w(content)
            }
        }
    }

    private val recordMonitor = RecordMonitor(this, this)

    fun initMonitor() = recordMonitor.initMonitor()

    protected fun unregisterMonitor() = recordMonitor.unregisterMonitor()

    /**
     * end runs once the popup's confirm button has closed it; the cancel button only closes it.
     */
    protected fun showExit(end: () -> Unit) {
        StopRecordPop(
            this@RecordScreenActivity,
            "本次录制尚未完成，确定退出并终止录制吗？",
            "稍后再说",
            "终止录制"
        ).apply {
            setClick(ExitClickListener(this, end))
        }.also {
            XPopup.Builder(this@RecordScreenActivity)
                .isViewMode(false)
                .isDestroyOnDismiss(false)
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(true)
                .popupWidth(DisplayUtils.dp2px(this@RecordScreenActivity, 300f))
                .shadowBgColor(resources.getColor(R.color.color_70_282A35))
                .asCustom(it)
                .show()
        }
    }

    fun showExit() {
        showExit(::cancelRecord)
    }

    fun cancelRecord() {
        // The activity finishes whether or not cancel succeeds. Message 289 is sent before finish,
        // while the service is still bound.
        mRecordRoom.cancel { code, msg, _ ->
            Logger.singleInstance().stop()
            if (code == 0) {
                baseStepPopupView?.dismiss()
            } else {
                ToastUtils.showToast(this@RecordScreenActivity, msg)
            }
            sendMessage(289)
            finish()
        }
    }

    /**
     * Only one step popup is on screen at a time: the previous one is dismissed before the new one
     * is stored and shown. It uses view mode with no animation.
     */
    protected fun createStepPopupView(fullScreenPopupView: BasePopupView) {
        baseStepPopupView?.dismiss()
        baseStepPopupView = fullScreenPopupView
        XPopup.Builder(this)
            .isViewMode(true)
            .isDestroyOnDismiss(true)
            .dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
            .hasShadowBg(false)
            .isDarkTheme(false)
            .popupPosition(PopupPosition.Bottom)
            .animationDuration(0)
            .asCustom(fullScreenPopupView)
            .show()
    }

    fun submitRecordImmediately() {
        sendMessage(292)
    }
}
