/*
 * Drives a recording session from launch to report. initialize reads the room, the task and the
 * screen-capture grant from the intent, then creates and starts the RecordRoom, shows the task
 * popup and binds the recording service when a grant is present. The room calls back through
 * RoomListener and TaskListener. Each step change swaps in one step popup, task completion shows
 * the AI result popup, and stream, kick-off, dismissal and togetherness events open stop dialogs
 * whose buttons the subclass supplies. The service is driven by numbered messages from sendMessage
 * and answers through mMessenger; its end-of-recording reply leads to submitRecordInfo, which
 * stops the room and opens QualityReportActivity.
 */
package com.meldara.record.room.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import android.widget.Chronometer
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.google.gson.Gson
import com.meldara.common.otherwise
import com.meldara.common.utils.DisplayUtils
import com.meldara.common.utils.GsonUtils
import com.meldara.common.utils.SharePreferencesHelper
import com.meldara.common.utils.ToastUtils
import com.meldara.common.utils.log.LogUtil
import com.meldara.common.yes
import com.meldara.library_base.activity.BaseViewBindActivity
import com.meldara.library_base.viewmodel.BaseViewModel
import com.meldara.monitor.ExceptionHandler
import com.meldara.network.core.GlobalConst
import com.meldara.network.core.LoadingDialog
import com.meldara.record.R
import com.meldara.record.entity.MessageBean
import com.meldara.record.util.BusinessRuleUtils
import com.meldara.record.util.LottieAnimationUtils
import com.meldara.record.view.pop.AIPop
import com.meldara.record.view.pop.AgentCertificatesPop
import com.meldara.record.view.pop.CertificatesScreenPop
import com.meldara.record.view.pop.CopyRiskPop
import com.meldara.record.view.pop.EndPop
import com.meldara.record.view.pop.FaceCheckPop
import com.meldara.record.view.pop.FileReadPop
import com.meldara.record.view.pop.IEndPop
import com.meldara.record.view.pop.SignOffLinePop
import com.meldara.record.view.pop.SignPop
import com.meldara.record.view.pop.SignatureConfirmationPop
import com.meldara.record.view.pop.SpeechStatementPop
import com.meldara.record.view.pop.StopRecordPop
import com.meldara.record.view.pop.ViewClickListener
import com.meldara.record.view.pop.VoiceAnswerNewPop
import com.meldara.record.view.pop.VoicePlayPop
import com.meldara.record.view.pop.impl.IPopListener
import com.meldara.room.RecordRoom
import com.meldara.room.Role
import com.meldara.room.Room
import com.meldara.room.RoomOption
import com.meldara.room.VideoStream
import com.meldara.room.listener.RoomListener
import com.meldara.room.listener.TaskListener
import com.meldara.room.log.Logger
import com.meldara.room.screen.MsgReceiver
import com.meldara.room.screen.ScreenshotsService
import com.meldara.room.task.Segment
import com.meldara.room.task.SegmentResult
import com.meldara.room.task.ShowFile
import com.meldara.room.task.Subsegment
import com.meldara.room.task.Task
import com.meldara.room.task.step.AnswerStep
import com.meldara.room.task.step.BaseStep
import com.meldara.room.task.step.EndStep
import com.meldara.room.task.step.FaceCheckStep
import com.meldara.room.task.step.PlayTextStep
import com.meldara.room.task.step.ReadFileStep
import com.meldara.room.task.step.RiskWordStep
import com.meldara.room.task.step.ShowIdStep
import com.meldara.room.task.step.SignOfflineStep
import com.meldara.room.task.step.SignStep
import com.meldara.room.task.step.SignatureConfirmationStep
import com.meldara.room.task.step.SpeechStatementStep
import com.meldara.video.VideoBean
import com.meldara.xpopup.XPopup
import com.meldara.xpopup.core.BasePopupView
import com.meldara.xpopup.enums.PopupPosition
import java.io.File
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus

/**
 * What the local and remote record screens share: the room and its task, the exchange with the
 * screen-recording service (ScreenshotsService) through Messengers, the phone's monitors
 * (RecordMonitor) and the log of what they report, the step popups (layoutType 1 local, 2
 * remote), the dialogs of a lost stream, a call or a room event, leaving a recording and the
 * submit. Each screen lays out its own streams and creates its own dialog listeners.
 */
abstract class RecordScreenActivity<B : ViewBinding, VM : BaseViewModel>(private val layoutType: Int) :
        BaseViewBindActivity<B, VM>(), RoomListener, TaskListener, OnMonitorListener {

    /**
     * Assigned in initData. finish checks isInitialized because it may run before that assignment.
     */
    lateinit var mRecordRoom: RecordRoom
    /**
     * Set from the service's 288 and 293 replies. submitRecordInfo refuses to submit while it is
     * null.
     */
    protected var videoPath: String? = null
    /**
     * When this is true at the end of the task, finishing asks the service to end the recording
     * (292), and submission waits for its 293 reply.
     */
    protected var recordState: Boolean = false
    /**
     * True only between onServiceConnected and onServiceDisconnected. sendMessage drops every
     * message while it is false.
     */
    protected var isConn = false
    /**
     * Set as soon as bindService is called, so onDestroy unbinds exactly once whenever a bind was
     * requested.
     */
    private var isBound = false
    /**
     * Runs the 297 poll started by reply 295. stopTimer cancels it on reply 293 and in onDestroy.
     */
    protected var timer: Timer? = null //服务计时器
    protected var timerTask: TimerTask? = null
    /**
     * The single step popup on screen. createStepPopupView dismisses it before replacing it, and
     * task completion and a successful submit or cancel dismiss it.
     */
    var baseStepPopupView: BasePopupView? = null

    /**
     * The capture grant, passed by the caller as data2 and resultCode. A non-zero resultCode makes
     * initData bind the service with both.
     */
    protected var captureData: Intent? = null
    protected var resultCode: Int = 0 //返回码 判断是否获取录屏权限成功
    lateinit var mRecordRoomOption: RoomOption
    lateinit var mTask: Task

    protected var taskType: Int = 0
    private var msgReceiver: MsgReceiver? = null
    /**
     * drId, roomId and taskType are passed on to QualityReportActivity; drId also keys the saved
     * video path.
     */
    protected var drId: Int = 0
    protected var mRoomId: Int = 0
    private var mTermId: String? = null //标识符
    protected var recordType: Int = 0
    /**
     * Shown while the room stops in submitRecordInfo. It is dismissed in that callback, on task
     * completion and by toast.
     */
    lateinit var mLottieAnima: LottieAnimationUtils

    /**
     * Ticks once a second while a lost stream is counted down. cancelStreamTimer stops and clears
     * it together with its task.
     */
    private var mStreamTimer: Timer? = null//录制断流计时器
    private var mStreamTimerTask: TimerTask? = null
    /**
     * The dialog of the current stream loss. A new loss from DEFAULT dismisses the previous dialog
     * before showing its own.
     */
    var mStreamDialogPop: StopRecordPop? = null

    /**
     * The stop dialog of a business error. Once it is set, showEndPop never creates another.
     */
    var stopRecordPop: StopRecordPop? = null

    /** This screen's own views of these ids (a step popup may hold views of the same ids). */
    private val chronometer: Chronometer get() = binding!!.root.findViewById(R.id.chronometer)
    /**
     * Nullable because a layout may lack show_time, unlike chronometer, whose getter requires the
     * view.
     */
    private val showTime: View? get() = binding?.root?.findViewById(R.id.show_time)

    /** The task popup that starts the recording. */
    protected abstract fun showTaskPop(task: Task)

    /** Lays the screen out for a step, or for the AI report once the task is done (null). */
    protected abstract fun layoutFor(step: BaseStep?)

    /** Shows whether the people are seen together (relation: each stream's own state). */
    protected abstract fun showTogether(state: Boolean, relation: Map<String, Boolean>)

    /**
     * Shown when a signature-confirmation answer is negative; that caller passes a retry that does
     * nothing.
     */
    abstract fun negativeResponsePop(roleTypeName: String, noAnswer: String, retry: () -> Unit = {})

    // Each screen's own copy of the dialog listeners and the countdown.
    protected abstract fun streamRecordingClick(pop: StopRecordPop, msg: String): StopRecordPop.ViewClickListener
    /**
     * Run on the main thread once per countdown second; it owns the update of mCountTime and of
     * the dialog text.
     */
    protected abstract fun countDownTask(): TimerTask
    protected abstract fun exceptionClick(pop: StopRecordPop): StopRecordPop.ViewClickListener
    protected abstract fun kickOffClick(pop: StopRecordPop): StopRecordPop.ViewClickListener
    protected abstract fun groupDismissedClick(pop: StopRecordPop): StopRecordPop.ViewClickListener
    protected abstract fun problemClick(pop: StopRecordPop): StopRecordPop.ViewClickListener
    protected abstract fun backTipsClick(pop: StopRecordPop): StopRecordPop.ViewClickListener
    protected abstract fun stopDialogClick(pop: StopRecordPop, msg: String): StopRecordPop.ViewClickListener

    /**
     * The receiver registered here for BROADCAST_ACTION_DISC is unregistered in onDestroy, so the
     * two must stay paired.
     */
    override fun initialize(savedInstanceState: Bundle?) {
        mLottieAnima = LottieAnimationUtils(this)
        initData()
        msgReceiver = MsgReceiver()
        //设置过滤器
        val filter = IntentFilter()
        filter.addAction(MsgReceiver.BROADCAST_ACTION_DISC)
        registerReceiver(msgReceiver, filter)
    }

    /** Binds the screen-recording service with a screen-capture grant (its result code and data). */
    protected fun bindRecordService(code: Int, data: Intent) {
        // The service gets the grant and the room id as extras. BIND_AUTO_CREATE creates the
        // service if needed, and mConn learns when it is connected.
        val intent = Intent(applicationContext, ScreenshotsService::class.java)
        intent.putExtra("code", code)
        intent.putExtra("data", data)
        intent.putExtra("mRoomId", mRoomId)
        bindService(intent, mConn, Context.BIND_AUTO_CREATE)
        isBound = true
    }

    /** What a screen sets up once its room exists, before the room starts. */
    protected open fun onRoomCreated() {}

    fun sendMessage(code: Int) {
        sendMessage(code, null)
    }

    /**
     * Only Int content (in arg1) and String content (in the bundle under "content") are carried;
     * any other type is sent as a bare code. replyTo lets the service answer through mMessenger. A
     * RemoteException is only printed, and the message is not resent.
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
        // The service's replies arrive here on the looper this Handler was built on. Codes not
        // matched below only reach the base handler.
        override fun handleMessage(msgFromServer: Message) {
            when (msgFromServer.what) {
                // The start reply reads VideoPath and recordRun. The string template turns a
                // missing VideoPath into the text "null" rather than a null reference.
                288 -> {
                    msgFromServer.data.apply {
                        videoPath = "${getString("VideoPath")}"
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

                // Progress is shown in the loading dialog under the 视频生成中 title.
                296 -> {
                    //接收后端视频合成进度
                    LoadingDialog.changeProgress(
                        "视频生成中",
                        msgFromServer.data.getInt("progress")
                    );
                }
                // Stops the on-screen clock, blocks the screen with a non-cancelable loading
                // dialog and starts polling the service with 297 every 500 ms until reply 293
                // arrives.
                295 -> {
                    stopRecordView()
                    LoadingDialog.showDialogForLoading(this@RecordScreenActivity, "视频处理中", false)
                    runTimesForMessage()
                }
                294 -> {
                    LogUtil.d("取消录制")
                    LoadingDialog.cancelDialogForLoading()
                }

                // End reply. The poll stops first, so no further 297 is sent. The path and the
                // status (key recordStatus here, recordRun in 288) are stored before
                // submitRecordInfo reads them. If the VideoBean JSON parses, it is logged as a
                // compression success or failure event, with the user agent added to its map.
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

                    GsonUtils.fromJson(
                        msgFromServer.data.getString("VideoBean"),
                        VideoBean::class.java
                    )?.let { videoBean ->
                        ExceptionHandler.onEventObject(
                            this@RecordScreenActivity,
                            (videoBean.success).yes { BusinessMonitor.successTitle }
                                .otherwise { BusinessMonitor.failureTitle },
                            videoBean.getMap().apply {
                                this["ua"] = GlobalConst.getUserAgent(this@RecordScreenActivity)
                            })
                    }
                }
            }

            super.handleMessage(msgFromServer)
        }
    })
    /**
     * Created during construction, so it posts to that thread's looper. The timer tasks use it to
     * reach the main thread.
     */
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

    /**
     * Builds a fresh Timer on each call. The first tick runs at once and then every 1000 / 2 = 500
     * ms, each one posting sendMessage(297) to the handler so it runs on the main thread.
     */
    private fun runTimesForMessage() {
        try {
            timer = Timer()
            timerTask = object : TimerTask() {
                override fun run() {
                    handler.post { sendMessage(297) }
                }
            }
            timer?.schedule(timerTask, 0, (1000 / 2).toLong())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var mService: Messenger? = null
    /**
     * mService and isConn are set and cleared together, so after a disconnect sendMessage sends
     * nothing.
     */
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

    /**
     * The room is destroyed on every path that finishes the activity (cancel, submit, dialogs)
     * before the activity closes.
     */
    override fun finish() {
        if (this::mRecordRoom.isInitialized) {
            mRecordRoom.destroy()
        }
        super.finish()
    }

    /**
     * Builds 【type】_event_msg, e.g. 【监测变化】_屏幕方向_ followed by the orientation. It is written to the
     * run logger at info level for 监测变化 and at warn level for 音频抢断 and 外设状态; any other type
     * reaches only LogUtil.
     */
    override fun onMonitorFluctuate(type: String, event: String, msg: String) {
        val content = "【$type】" + "_" + event + "_" + msg
        LogUtil.d("Falcon-onMonitorFluctuate", content)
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

    /**
     * Built with this activity as both the watched activity and the listener, so monitor reports
     * come back to onMonitorFluctuate and onBusinessError here. initMonitor registers the
     * monitors, and onDestroy unregisters them.
     */
    private val recordMonitor = RecordMonitor(this, this)

    fun initMonitor() = recordMonitor.initMonitor()

    protected fun unregisterMonitor() = recordMonitor.unregisterMonitor()

    /**
     * end runs once the popup's confirm button has closed it; the cancel button only closes it.
     */
    protected fun showExit(end: () -> Unit) {
        // The popup is kept after dismissal. It can be closed by back or by an outside touch,
        // which leaves the recording running.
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
        // The default exit action cancels the recording.
        showExit(::cancelRecord)
    }

    /**
     * Whatever the cancel result, the logger stops, the service gets 289 and the activity
     * finishes. A failure only adds a toast of the room's message.
     */
    fun cancelRecord() {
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
     * Only one step popup is shown at a time: the previous one is dismissed first. It is an
     * in-view bottom popup with no animation or shadow that back and outside touches cannot close.
     * It is destroyed on dismissal, so each step builds a new one.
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

    /**
     * Asks the service to end the recording; submission follows the service's 293 reply.
     */
    fun submitRecordImmediately() {
        sendMessage(292)
    }

    private fun initData() {
        mRoomId = intent.getIntExtra("roomId", 0)
        resultCode = intent.getIntExtra("resultCode", 0)
        // A missing data2 extra throws here through the !! assertion.
        captureData = intent.getParcelableExtra<Intent>("data2")!!
        val roomOption = intent.getStringExtra("room_option")
        mTermId = intent.getStringExtra("termId").toString()
        recordType = intent.getIntExtra("recordType", 0)
        taskType = intent.getIntExtra("taskType", 0)
        drId = intent.getIntExtra("drId", 0)
        mRecordRoomOption = Gson().fromJson(roomOption, RoomOption::class.java)
        val taskStr = intent.getStringExtra("task")
        mTask = Gson().fromJson(taskStr, Task::class.java)
        //初始化录制房间
        mRecordRoom = RecordRoom(
            this@RecordScreenActivity, mRoomId,
            mTask, mRecordRoomOption
        )
        // onRoomCreated runs after the room object exists but before the listener is set and
        // create() is called, so subclass setup happens before the room's callbacks can reach this
        // activity.
        onRoomCreated()
        mRecordRoom.setListener(this@RecordScreenActivity)
        mRecordRoom.create()
        // The task popup is shown before the task's listener is set to this activity.
        showTaskPop(mTask)
        mTask.listener = this@RecordScreenActivity
        // Without a capture grant (resultCode 0) no service is bound, isConn stays false and every
        // sendMessage is dropped.
        if (resultCode != 0) {
            bindRecordService(resultCode, captureData!!)
        }
        // Each owner's types are joined with "_" and the owners with "|": owners with types [1, 2]
        // and [3] give 1_2|3. That string goes to the logger with the room id, layout type, stream
        // id and IM user id.
        val roleList = mutableListOf<String>()
        mRecordRoom.roomOption.owners.forEach {
            val buffer = StringBuffer()
            it.typeList.joinTo(buffer, "_")
            roleList.add(buffer.toString())
        }
        val buffer = StringBuffer()
        roleList.joinTo(buffer, "|")
        Logger.singleInstance().start(
            applicationContext, mRoomId, layoutType,
            buffer.toString(),mRecordRoom.roomOption.streamId,mRecordRoom.roomOption.imUserId
        )
    }

    /**
     * Resetting the chronometer base to now makes every later elapsed time, and the chronometer
     * text read by the step popups and by submitRecordInfo, count from this call.
     */
    open fun setRecordView() {
        showTime?.visibility = View.VISIBLE
        chronometer.visibility = View.VISIBLE
        chronometer.base = SystemClock.elapsedRealtime()
        chronometer.format = "%s"
        chronometer.start()
    }

    /**
     * Only the clock stops; its text keeps the final time, which submitRecordInfo parses.
     */
    private fun stopRecordView() {
        chronometer.stop()
    }

    /**
     * The receiver, loading dialog, service binding, logger, both timers and the monitors are all
     * released before the base class tears down.
     */
    override fun onDestroy() {
        unregisterReceiver(msgReceiver)
        LoadingDialog.cancelDialogForLoading()
        LogUtil.d("onDestroy mConn $mConn")
        if (isBound) {
            unbindService(mConn)
            isBound = false
        }
        Logger.singleInstance().stop()
        stopTimer()
        cancelStreamTimer()
        unregisterMonitor()
        super.onDestroy()
    }

    override fun backPress(o: Any?) {
    }

    override fun navigate(path: String?) {

    }

    override fun onSocketConnectError(code: Int, msg: String?) {
    }

    /**
     * notify 1 shows a toast and notify 2 opens the exception dialog. Any other value only updates
     * the togetherness display.
     */
    override fun onTogetherStatusChanged(
        state: Boolean,
        expect: Int,
        real: Int,
        relation: Map<String, Boolean>,
        notify: Int
    ) {
        LogUtil.d("state= $state expect= $expect real= $real notify $notify")
        showTogether(state, relation)
        when (notify) {
            1 ->
                ToastUtils.showToast(this, resources.getString(R.string.c00162))
            2 ->
                exceptionDialog()
        }
    }


    // 初始为 DEFAULT 状态
    var mStreamType = 4
    /**
     * Can be called with no countdown running. Both fields are cleared, so the next countdown
     * always builds a new Timer.
     */
    fun cancelStreamTimer() {
        mStreamTimer?.cancel()
        mStreamTimer = null
        mStreamTimerTask?.cancel()
        mStreamTimerTask = null
    }

    fun changeStreamType(type: Int) {
        mStreamType = type
    }

    /**
     * Called when the user chooses to record more, so the next stream loss is acted on again.
     */
    private fun reSetStreamType() {
        mStreamType = DEFAULT
    }

    override fun onStreamChangedInRecording(state: Int, msg: String?) {
        // Reads mCountTime when called, so the first dialog shows 10 s.
        fun txtConfirm(): String = "继续录制(${mCountTime}s)"

        // The countdown dialog cannot be closed by back or an outside touch. Its buttons come from
        // the subclass's streamRecordingClick, which is given the loss message.
        fun createCountDownDialogPop(content: String?): StopRecordPop {
            return StopRecordPop(
                this@RecordScreenActivity, content, "", txtConfirm(), StopRecordPop.ENABLED_1
            ).apply {
                setClick(streamRecordingClick(this, content.orEmpty()))
            }.also {
                XPopup.Builder(this@RecordScreenActivity)
                    .isViewMode(false)
                    .isDestroyOnDismiss(false)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .popupWidth(DisplayUtils.dp2px(this@RecordScreenActivity, 300f))
                    .shadowBgColor(resources.getColor(R.color.color_70_282A35))
                    .popupPosition(PopupPosition.Top)
                    .asCustom(it)
                    .show()
            }
        }

        // 每秒刷新一次倒计时
        fun startCountDown() {
            // The first tick comes one second after the loss, then one every second until
            // cancelStreamTimer runs.
            mStreamTimer = Timer()
            val task = object : TimerTask() {
                override fun run() {
                    // Timer ticks run on a background thread, so the count and the popup text are
                    // changed only inside the main-thread handler. At 0 the confirm button turns
                    // into the enabled stop button.
                    handler.post { countDownTask().run() }
                }
            }
            mStreamTimerTask = task
            mStreamTimer?.schedule(task, 1000, 1000)
        }

        LogUtil.d("onStreamChangedInRecording,state = $state")
        // Stream-loss state machine. State 1 is acted on only from DEFAULT: it moves to TIMEING,
        // starts a 10 s countdown and pauses recording. State 2 always cancels the countdown, and
        // from TIMEING it moves to RESTART. A countdown that reaches 0 moves to OUT_TIME. In
        // RESTART the dialog's confirm resumes and goes back to DEFAULT, in OUT_TIME it stops;
        // additionalRecord also resets to DEFAULT.
        when (state) {
            Room.RECORDING_STREAM_LEAVE -> {
                // A loss reported while already counting down, restarting or out of time is
                // ignored, so the countdown is never restarted.
                if (mStreamType == DEFAULT) {
                    // Removes a dialog left from an earlier loss, such as a RESTART dialog not yet
                    // confirmed.
                    mStreamDialogPop?.dismiss()
                    changeStreamType(TIMEING)
                    mCountTime = 10
                    mStreamDialogPop = createCountDownDialogPop(msg)
                    startCountDown()
                    //倒计时开始同时暂停录制
                    mRecordRoom.dispatchPause()
                }
            }
            Room.RECORDING_STREAM_JOIN -> {
                // The countdown stops on every rejoin. From OUT_TIME the state and the stop button
                // stay unchanged.
                cancelStreamTimer()
                if (mStreamType == TIMEING) {
                    //断流恢复需改为重试状态
                    changeStreamType(RESTART)
                    // The confirm button drops its countdown text and takes the ENABLED_3 style
                    // for resuming.
                    mStreamDialogPop?.setConfirmText("继续录制")
                    mStreamDialogPop?.setConfirmTextType(StopRecordPop.ENABLED_3)
                }
            }
        }
    }

    var hasExceptionDialog: Boolean = false
    /**
     * Only one exception dialog at a time. The flag is cleared when that dialog is answered.
     */
    private fun exceptionDialog() {
        if (hasExceptionDialog) {
            return
        }
        hasExceptionDialog = true
        // The dialog is kept after dismissal and cannot be closed by back or an outside touch, so
        // only its buttons answer it.
        StopRecordPop(this@RecordScreenActivity, resources.getString(R.string.c00163), "", resources.getString(R.string.c00164))
            .apply {
                setClick(exceptionClick(this))
            }
            .also {
                XPopup.Builder(this@RecordScreenActivity)
                    .isViewMode(false)
                    .isDestroyOnDismiss(false)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .popupWidth(DisplayUtils.dp2px(this@RecordScreenActivity, 300f))
                    .shadowBgColor(resources.getColor(R.color.color_70_282A35))
                    .popupPosition(PopupPosition.Top)//手动指定弹窗的位置
                    .asCustom(it)
                    .show()
            }
    }

    /**
     * 房间被踢出
     */
    override fun userOnTickedOffline() {
        showKickOffView()
    }

    /**
     * 房间被解散
     */
    override fun onGroupDismissed() {
        showGroupDismissed()
    }

    /**
     * Destroyed on dismissal and not closable by back or an outside touch; kickOffClick decides
     * what its single button does.
     */
    private fun showKickOffView() {
        StopRecordPop(this@RecordScreenActivity, resources.getString(R.string.c00177),
            "", resources.getString(R.string.c0048)).apply {
            setClick(kickOffClick(this))
        }.also {
            XPopup.Builder(this@RecordScreenActivity)
                .isViewMode(false)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .popupWidth(DisplayUtils.dp2px(this@RecordScreenActivity, 300f))
                .shadowBgColor(resources.getColor(R.color.color_70_282A35)) // 半透明背景颜色
                .asCustom(it)
                .show()
        }

    }

    /**
     * Same dialog shape as the kick-off dialog, with the dismissal text and groupDismissedClick.
     */
    private fun showGroupDismissed() {
        StopRecordPop(this@RecordScreenActivity, resources.getString(R.string.c00194),
            "", resources.getString(R.string.c0048)).apply {
            setClick(groupDismissedClick(this))
        }.also {
            XPopup.Builder(this@RecordScreenActivity)
                .isViewMode(false)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .popupWidth(DisplayUtils.dp2px(this@RecordScreenActivity, 300f))
                .shadowBgColor(resources.getColor(R.color.color_70_282A35)) // 半透明背景颜色
                .asCustom(it)
                .show()
        }

    }

    override fun onError(code: Int, msg: String) {

    }

    override fun onRemoteUserLeft(stream: VideoStream) {

    }

    override fun showError(isShow: String?) {

    }

    override fun showEmptyUI(isShow: Boolean?) {

    }

    override fun showLoadingUI(isShow: Boolean?) {
    }

    /**
     * Setting EVENT_TYPE_AI makes a later business-error stop dialog use the c00232 text. The AI
     * popup gets the room's result, error count and replenish flag.
     */
    override fun onTaskCompleted() {
        mLottieAnima.dismiss()
        if (baseStepPopupView != null) {
            baseStepPopupView!!.dismiss()
        }
        layoutFor(null)
        LogUtil.d("mRecordRoom.getResult() " + Gson().toJson(mRecordRoom.result))
        mStopEventType = EVENT_TYPE_AI
        showAiPop(mRecordRoom.result, mRecordRoom.errCount, mRecordRoom.isReplenish)
    }

    override fun onSegmentChanged(segment: Segment) {
        LogUtil.d("onSegmentChanged subsegment: " + segment)
    }

    override fun onSubsegmentChanged(subsegment: Subsegment) {
        LogUtil.d("onSubsegmentChanged subsegment: " + subsegment.type + " " + Gson().toJson(subsegment))
    }

    /**
     * Shows show_time if the layout has it, then updates the title and the layout and opens the
     * popup for the step type. A type not listed opens no popup and is not executed here.
     */
    override fun onStepChanged(step: BaseStep) {
        if (showTime != null && showTime?.visibility != View.VISIBLE) {
            showTime?.visibility = View.VISIBLE
        }
        val type = step.type
        LogUtil.d("step type: " + type)
        step.apply {
            changeTitle(step)
            layoutFor(step)
            // The type code must match the step's class, because each branch casts and a mismatch
            // throws ClassCastException. Each branch shows its popup and then calls exec.
            when (type) {
                BaseStep.STEP_TYPE_ANSWER -> {
                    val answerStep = this as AnswerStep
                    showAnswerPop(answerStep)
                    answerStep.exec()

                }
                BaseStep.STEP_TYPE_SHOW_ID -> {
                    val showIdStep = this as ShowIdStep
                    (showIdStep.certificateCfg?.certificateType
                            == ShowFile.CertificateTypeEnum.AGENT_CERTIFICATES.type).yes {
                        showAgentCertificatesPop(showIdStep)
                    }.otherwise {
                        showCertificatesPop(showIdStep)
                    }
                    showIdStep.exec()
                }
                BaseStep.STEP_TYPE_FACE_CHECK -> {
                    val faceCheckStep = this as FaceCheckStep
                    facePop(faceCheckStep)

                    faceCheckStep.exec()
                }
                BaseStep.STEP_TYPE_READ_FILE -> {
                    val readFileStep = this as ReadFileStep
                    mRecordRoom.roomOption.owners.iterator()
                    showReadFileRiskPop(readFileStep)
                    readFileStep.exec()
                }
                BaseStep.STEP_TYPE_SIGN -> {
                    val signStep = this as SignStep
                    signPop(signStep)
                    signStep.exec()
                }
                BaseStep.STEP_TYPE_SIGN_OFFLINE -> {
                    val signOfflineStep = this as SignOfflineStep
                    signOfflinePop(signOfflineStep)
                    signOfflineStep.exec()
                }
                BaseStep.STEP_TYPE_RISK_WORD -> {
                    val riskWordStep = this as RiskWordStep
                    copyRisk(riskWordStep)
                    riskWordStep.exec()
                }
                BaseStep.STEP_TYPE_PLAY_TEXT -> {
                    val playTextStep = this as PlayTextStep
                    showPlayVoicePop(playTextStep)
                    playTextStep.exec()
                }
                BaseStep.STEP_TYPE_END -> {
                    // Marks the end step, so a later business-error stop dialog uses the end text.
                    mStopEventType = EVENT_TYPE_END
                    val endStep = this as EndStep
                    showEndPop(endStep)
                    endStep.exec()
                }
                BaseStep.STEP_TYPE_SIGN_CONFIRM -> {
                    val signatureConfirmationStep = this as SignatureConfirmationStep
                    showSignatureConfirmationPop(signatureConfirmationStep)
                    signatureConfirmationStep.exec()
                }
                BaseStep.STEP_TYPE_VOICE_STATEMENT -> {
                    val speechStatementStep = this as SpeechStatementStep
                    showSpeechStatementStepPop(speechStatementStep)
                    speechStatementStep.exec()
                }
            }
        }
    }

    private fun changeTitle(step: BaseStep) {
        val tvTitle = binding!!.root.findViewById<TextView>(R.id.tv_title)
        tvTitle.apply {
            // The title is built from the segment's main index, the task's segment count and the
            // segment name; it is hidden when the resulting text is empty. tv_hint shows only on
            // replenish steps.
            text = BusinessRuleUtils.getRecordTitleCharSequence(
                "${step.subsegment?.segment?.mainProcIdx}",
                "${step.recordRoom.task.segments.size}", "${step.subsegment?.segment?.name}"
            )
        }
        tvTitle.visibility =
            if (tvTitle.text?.toString().isNullOrEmpty()) View.GONE else View.VISIBLE
        binding!!.root.findViewById<View>(R.id.tv_hint).visibility = if (step.isReplenish) View.VISIBLE else View.GONE
    }

    private fun showPlayVoicePop(playTextStep: PlayTextStep) {
        val voicePlayPop = VoicePlayPop(this@RecordScreenActivity, layoutType, playTextStep)
        // Every step popup's back action opens the exit dialog, whose confirm button cancels the
        // recording.
        voicePlayPop.setViewClickListener(object : VoicePlayPop.ViewClickListener {
            override fun back() {
                showExit()
            }
        })
        createStepPopupView(voicePlayPop)
    }

    private fun showAnswerPop(answerStep: AnswerStep) {
        val voiceAnswerPop = VoiceAnswerNewPop(this@RecordScreenActivity, layoutType, answerStep)
        voiceAnswerPop.setViewClickListener(AnswerPopClickListener(answerStep, this@RecordScreenActivity))
        createStepPopupView(voiceAnswerPop)
    }

    private fun copyRisk(riskWordStep: RiskWordStep) {
        // Milliseconds since setRecordView reset the chronometer base, that is, the recording time
        // so far.
        val currentTimes = SystemClock.elapsedRealtime() - chronometer.base
        val copyRiskPop = CopyRiskPop(
            this@RecordScreenActivity, this, currentTimes,riskWordStep)
        copyRiskPop.setPopClick(object : IPopListener {
            override fun back() {
                showExit()
            }
        }
        )
        createStepPopupView(copyRiskPop)
    }

    /**
     * 代理人核实证件结果
     */
    private fun showAgentCertificatesPop(showIdStep: ShowIdStep) {
        // Pixel width of the default display, handed to the popup.
        val width = windowManager.defaultDisplay.width
        val currentTimes = SystemClock.elapsedRealtime() - chronometer.base

        AgentCertificatesPop(this@RecordScreenActivity, width, currentTimes, showIdStep).let {
            it.setClick(object : AgentCertificatesPop.ViewClickListener {
                override fun back() {
                    showExit()
                }

                override fun hasProblem(showIdStep: ShowIdStep) {
                    showProblem(showIdStep)
                }
            })
            createStepPopupView(it)
        }
    }


    /**
     * 被访人和家属核实证件结果
     */
    private fun showCertificatesPop(showIdStep: ShowIdStep) {
        // The chronometer text at the moment the popup is built.
        val content = "${chronometer.text}"
        CertificatesScreenPop(this@RecordScreenActivity, content, showIdStep, mRecordRoom).let {
            it.setClick(object : CertificatesScreenPop.ViewClickListener {
                override fun back() {
                    showExit()
                }

                override fun hasProblem(showIdStep: ShowIdStep) {
                    showProblem(showIdStep)
                }
            })
            createStepPopupView(it)
        }

    }

    private fun showReadFileRiskPop(readFileStep: ReadFileStep) {
        LogUtil.d("readFileStep ${Gson().toJson(readFileStep.readCfg)}")
        val content = "${chronometer.text}"
        val width = windowManager.defaultDisplay.width
        FileReadPop(this@RecordScreenActivity, content, width, readFileStep).let {
            it.setClick(object : FileReadPop.ViewClickListener {
                override fun back() {
                    showExit()
                }
            })
            createStepPopupView(it)
        }

    }

    private fun signPop(signStep: SignStep) {
        val content = "${chronometer.text}"
        SignPop(this@RecordScreenActivity, content, signStep).let {
            it.setClick(object : SignPop.ViewClickListener {
                override fun back() {
                    showExit()
                }
            })
            createStepPopupView(it)
        }
    }

    private fun showEndPop(endStep: EndStep) {
        EndPop(this@RecordScreenActivity, layoutType, endStep).apply {
            setIEndPop(object : IEndPop {
                override fun back() {
                    showExit()
                }

                override fun finishTask() {
                }

            })
        }.also {
            createStepPopupView(it)
        }

    }

    private fun signOfflinePop(signOffLineStep: SignOfflineStep) {
        val signOffLinePop =
            SignOffLinePop(this@RecordScreenActivity, layoutType, signOffLineStep).apply {
                setClick(object : SignOffLinePop.ViewClickListener {
                    override fun back() {
                        showExit()
                    }

                })
            }
        createStepPopupView(signOffLinePop)
    }

    private fun showSignatureConfirmationPop(mStep: SignatureConfirmationStep) {
        val currentTimes = SystemClock.elapsedRealtime() - chronometer.base
        val signatureConfirmationPop =
            SignatureConfirmationPop(this@RecordScreenActivity, currentTimes, mStep)
        signatureConfirmationPop.setViewClickListener(
            object : SignatureConfirmationPop.ViewClickListener {
                override fun back() {
                    showExit()
                }

                override fun negativeResponse(mStep: SignatureConfirmationStep) {
                    // A negative answer shows the role's no-answer text with a retry that does
                    // nothing.
                    negativeResponsePop(Role.getRoleTypeName(mStep.roleType), mStep.noAnswer
                    ) { }
                }

            })
        createStepPopupView(signatureConfirmationPop)
    }

    private fun showSpeechStatementStepPop(mStep: SpeechStatementStep) {
        val speechStatementPop = SpeechStatementPop(this@RecordScreenActivity, layoutType, mStep)
            .apply {
                setViewClickListener(object : SpeechStatementPop.ViewClickListener {
                    override fun back() {
                        showExit()
                    }
                })
            }
        createStepPopupView(speechStatementPop)
    }

    /**
     * 人脸
     */
    private fun facePop(step: FaceCheckStep) {
        val faceCheckPop = FaceCheckPop(this, this, layoutType, step)
        faceCheckPop.setViewClickListener(object : FaceCheckPop.ViewClickListener {
            override fun back() {
                showExit()
            }
        })
        createStepPopupView(faceCheckPop)
    }

    private fun showAiPop(
        result: ArrayList<SegmentResult>,
        errCount: Int,
        isReplenish: Boolean
    ) {
        val aiPop = AIPop(this@RecordScreenActivity, layoutType, result, errCount, isReplenish)
        aiPop.setClick(object : ViewClickListener {
            override fun back() {
                showExit()
            }

            override fun finishRecord() {
                // While the service is still recording, 292 asks it to stop, and its 293 reply
                // submits. Otherwise the result is submitted at once.
                if (recordState) {
                    sendMessage(292)
                } else {
                    submitRecordInfo(result)
                }
            }

            override fun additionalRecord() {
                // Replenishing resets the stream state to DEFAULT and the stop-event type, so
                // stream losses and stop dialogs behave as they did before the AI popup.
                reSetStreamType()
                mRecordRoom.replenish()
                mStopEventType = EVENT_TYPE_DEFAULT
            }
        })
        createStepPopupView(aiPop)
    }

    /**
     * 填充结果
     */
    private fun submitRecordInfo(result: ArrayList<SegmentResult>) {
        // videoPath stays null until a service reply sets it; in that case nothing is submitted
        // and the screen stays open.
        if (videoPath == null) {
            ToastUtils.showToast(this, "录制失败")
            return
        }
        val file = File(videoPath!!)
        val infoMap = hashMapOf<String, Any?>()
        // Chronometer text is "MM:SS", or "H:MM:SS" past an hour: "1:02:03" gives 3723 seconds.
        val time = "${chronometer.text}".split(":")
        infoMap["videoTotalTime"] = time.fold(0L) { total, part -> total * 60 + part.toLong() }
        // File.length gives 0 when the file does not exist.
        infoMap["videoSize"] = file.length()
        val windowManager = application.getSystemService(WINDOW_SERVICE) as WindowManager
        val point = Point()
        // The resolution is the display's real size in pixels, e.g. 1080x2400.
        windowManager.defaultDisplay.getRealSize(point)
        infoMap["videoResolution"] = point.x.toString() + "x" + point.y
        mLottieAnima.show()
        // On success the path is saved under drId_video_path plus drId as roomId + "room" + path
        // (drId 7, room 12 and /a.mp4 store 12room/a.mp4 under drId_video_path7). A refresh
        // message is then posted, and the report screen opens with the result. On failure only a
        // toast shows, and the activity stays.
        mRecordRoom.stop(infoMap) { code, msg, _ ->
            Logger.singleInstance().stop()
            mLottieAnima.dismiss()
            if (code == 0) {
                baseStepPopupView?.dismiss()
                val preferences = SharePreferencesHelper.getInstance(this@RecordScreenActivity)
                preferences.syncPutString(
                    "drId_video_path" + drId,
                    mRoomId.toString() + "room" + videoPath
                )
                EventBus.getDefault()
                    .post(MessageBean(1, "双录单状态已变化，请刷新重试"))
                LogUtil.d("video_path$videoPath")
                val intent = Intent(this@RecordScreenActivity, QualityReportActivity::class.java)
                intent.putExtra("report_data", Gson().toJson(result))
                intent.putExtra("taskType", taskType)
                intent.putExtra("drId", drId)
                intent.putExtra("taskId", mTask.taskId)
                intent.putExtra("record_type", layoutType)
                intent.putExtra("video_path", videoPath)
                intent.putExtra("roomId", mRoomId)
                startActivity(intent)
                finish()
            } else {
                ToastUtils.showToast(this@RecordScreenActivity, msg)
            }
        }
    }

    /**
     * Can be closed by back or an outside touch; problemClick decides what the retry and end
     * buttons do.
     */
    private fun showProblem(showIdStep: ShowIdStep) {
        StopRecordPop(
            this@RecordScreenActivity,
            showIdStep.role.name + "(" + Role.getRoleTypeName(showIdStep.roleType)
                .toString() + ")核对证件结果为存在问题，请与客户核实后重试或结束录制。", "核实后重试", "结束录制"
        ).apply {
            setClick(problemClick(this))
        }.also {
            XPopup.Builder(this@RecordScreenActivity)
                .isViewMode(false)
                .isDestroyOnDismiss(false)
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(true)
                .popupWidth(DisplayUtils.dp2px(this@RecordScreenActivity, 300f))
                .shadowBgColor(resources.getColor(R.color.color_70_282A35))
                .animationDuration(0)
                .popupPosition(PopupPosition.Top)
                .asCustom(it)
                .show()
        }
    }

    /**
     * Back or an outside touch closes it without stopping anything; backTipsClick handles the
     * buttons.
     */
    fun showBackTips() {
        StopRecordPop(this@RecordScreenActivity, "是否终止录制", "取消", "确定").apply {
            setClick(backTipsClick(this))
        }.also {
            XPopup.Builder(this@RecordScreenActivity)
                .isViewMode(false)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(true)
                .popupWidth(DisplayUtils.dp2px(this@RecordScreenActivity, 300f))
                .shadowBgColor(resources.getColor(R.color.color_70_282A35)) // 半透明背景颜色
                .popupPosition(PopupPosition.Top)
                .animationDuration(0)
                .asCustom(it)
                .show()
        }
    }

    /**
     * Any toast from the room also stops the loading animation.
     */
    override fun toast(content: String?) {
        mLottieAnima.dismiss()
        ToastUtils.showToast(this, content)
    }

    /**
     * Back never finishes the activity directly; it only asks through showBackTips.
     */
    override fun onBackPressed() {
        showBackTips()
    }

    /**
     * Set by a stop-recording business error; showEndPop reads it to show the dialog once the
     * screen is visible.
     */
    var pendingEndPop = false
    /**
     * True between onResume and onPause.
     */
    var isShowActivity = false
    /**
     * A stop error pauses the room at once, but its dialog waits until the screen is visible. 警示
     * only shows a toast, and other errors are ignored.
     */
    override fun onBusinessError(error: String) {
        when (error) {
            "终止录制" -> {
                mRecordRoom.dispatchPause()
                pendingEndPop = true
                if (isShowActivity) {
                    showEndPop()
                }
            }
            "警示" -> {
                toast("警示")
            }
        }
    }

    private fun showEndPop() {
        // Creates the dialog at most once: later calls from onResume or onRestart find
        // stopRecordPop set and do nothing.
        if (pendingEndPop && stopRecordPop == null) {
            stopRecordPop = createDialogPop()
        }
    }

    /**
     * onResume also calls showEndPop; the guard inside it keeps the two calls from showing two
     * dialogs.
     */
    override fun onRestart() {
        super.onRestart()
        showEndPop()
    }

    override fun onResume() {
        super.onResume()
        onMonitorFluctuate("监测变化", "生命周期变化", "onResume 可视")
        // Set before showEndPop, so a deferred stop dialog appears as soon as the screen returns.
        isShowActivity = true
        showEndPop()
    }

    override fun onPause() {
        super.onPause()
        onMonitorFluctuate("监测变化", "生命周期变化", "onPause 暂停")
        isShowActivity = false
    }

    override fun onStop() {
        super.onStop()
        onMonitorFluctuate("监测变化", "生命周期变化", "onStop 即将停止")
    }

    /**
     * These are the stream-loss states. mStreamType starts from the literal 4, which equals
     * DEFAULT; these fields come later in declaration order, so DEFAULT would still read 0 when
     * mStreamType is initialized.
     */
    val RESTART = 1
    val OUT_TIME = 2
    val TIMEING = 3
    val DEFAULT = 4
    /**
     * Seconds left in a stream-loss countdown, set back to 10 at each new loss.
     */
    var mCountTime = 10

    private fun createDialogPop(): StopRecordPop {
        val content: String
        val confirm: String

        // After the end step or the AI popup the stop dialog uses the c00232 text, otherwise
        // c00222. The confirm text is c00223 either way.
        if (mStopEventType == EVENT_TYPE_END || mStopEventType == EVENT_TYPE_AI) {
            content = resources.getString(R.string.c00232)
            confirm = resources.getString(R.string.c00223)
        } else {
            content = resources.getString(R.string.c00222)
            confirm = resources.getString(R.string.c00223)
        }
        return StopRecordPop(this@RecordScreenActivity, content, "", confirm).apply {
            setClick(stopDialogClick(this, content))
        }.also {
            // Not closable by back or an outside touch and kept after dismissal; stopDialogClick
            // receives the shown content.
            XPopup.Builder(this@RecordScreenActivity)
                .isViewMode(false)
                .isDestroyOnDismiss(false)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .popupWidth(DisplayUtils.dp2px(this@RecordScreenActivity, 300f))
                .shadowBgColor(resources.getColor(R.color.color_70_282A35))
                .popupPosition(PopupPosition.Top)
                .asCustom(it)
                .show()
        }
    }

    /**
     * The stop-event type is set by onStepChanged, onTaskCompleted and additionalRecord, and read
     * by createDialogPop.
     */
    private val EVENT_TYPE_DEFAULT = 0

    val EVENT_TYPE_END = 101

    val EVENT_TYPE_AI = 102

    var mStopEventType = EVENT_TYPE_DEFAULT
}
