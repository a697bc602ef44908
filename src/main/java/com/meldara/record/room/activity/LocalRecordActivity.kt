package com.meldara.record.room.activity

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Point
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import android.os.Message
import android.os.SystemClock
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import com.meldara.common.otherwise
import com.meldara.common.utils.DisplayUtils
import com.meldara.common.utils.SharePreferencesHelper
import com.meldara.common.utils.ToastUtils
import com.meldara.common.utils.log.LogUtil
import com.meldara.common.yes
import com.meldara.network.core.LoadingDialog
import com.meldara.record.R
import com.meldara.record.databinding.ActivityLocalRecordBinding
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
import com.meldara.record.view.pop.RecordPop
import com.meldara.record.view.pop.SignOffLinePop
import com.meldara.record.view.pop.SignPop
import com.meldara.record.view.pop.SignatureConfirmationPop
import com.meldara.record.view.pop.SpeechStatementPop
import com.meldara.record.view.pop.StopRecordPop
import com.meldara.record.view.pop.ViewClickListener
import com.meldara.record.view.pop.VoiceAnswerNewPop
import com.meldara.record.view.pop.VoicePlayPop
import com.meldara.record.view.pop.impl.IPopListener
import com.meldara.record.vm.LocalRecordViewModel
import com.meldara.room.RecordRoom
import com.meldara.room.Role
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
import com.meldara.xpopup.XPopup
import com.meldara.xpopup.enums.PopupPosition
import com.google.gson.Gson
import java.io.File
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus

class LocalRecordActivity : RecordScreenActivity<ActivityLocalRecordBinding,
        LocalRecordViewModel>(), RoomListener, TaskListener, OnMonitorListener {

    private var data2: Intent? = null
    private var resultCode: Int = 0 //返回码 判断是否获取录屏权限成功
    private val REQUEST_MEDIA_PROJECTION: Int = 0x01 //请求录屏权限标识
    lateinit var mRecordRoomOption: RoomOption
    lateinit var mTask: Task

    private var taskType: Int = 0
    private var msgReceiver: MsgReceiver? = null
    private var drId: Int = 0
    private var mRoomId: Int = 0
    private var mTermId: String? = null //标识符
    private var recordType: Int = 0
    lateinit var mLottieAnima: LottieAnimationUtils

    private var mStreamTimer: Timer? = null//录制断流计时器
    private var mStreamTimerTask: TimerTask? = null
    var mStreamDialogPop: StopRecordPop? = null

    var stopRecordPop: StopRecordPop? = null

    private fun startRecordService() {
        //获取MediaProjectionManager实例
        val mediaProjectionManager = application.getSystemService(MEDIA_PROJECTION_SERVICE)
                as MediaProjectionManager
        mMediaProjectionManager = mediaProjectionManager
        //请求录屏权限
        val captureIntent = mMediaProjectionManager?.createScreenCaptureIntent()
        startActivityForResult(captureIntent, REQUEST_MEDIA_PROJECTION)
    }

    private var mMediaProjectionManager: MediaProjectionManager? = null
    private var type: Int = 288

    override fun initialize(savedInstanceState: Bundle?) {
        mLottieAnima = LottieAnimationUtils(this)
        initData()
        setListener()
        msgReceiver = MsgReceiver()
        //设置过滤器
        val filter = IntentFilter()
        filter.addAction(MsgReceiver.BROADCAST_ACTION_DISC)
        registerReceiver(msgReceiver, filter)
    }

    private fun initData() {
        mRoomId = intent.getIntExtra("roomId", 0)
        resultCode = intent.getIntExtra("resultCode", 0)
        // The "data2" extra is required; its absence throws here.
        data2 = intent.getParcelableExtra<Intent>("data2")!!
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
            this@LocalRecordActivity, mRoomId,
            mTask, mRecordRoomOption
        )
        mRecordRoom.setListener(this@LocalRecordActivity)
        mRecordRoom.create()
        showTaskPop(mTask)
        mTask.listener = this@LocalRecordActivity
        // A non-zero code means projection permission came with the intent, so binding starts
        // right away. Otherwise binding waits for the start button in the task popup.
        if (resultCode != 0) {
            val intent =
                Intent(applicationContext, ScreenshotsService::class.java)
            intent.putExtra("code", resultCode)
            intent.putExtra("data", data2!!)
            intent.putExtra("mRoomId", mRoomId)
            bindService(intent, mConn, Context.BIND_AUTO_CREATE)
        }
        // Builds the owner list for the logger. Each owner's types are joined with "_" and owners
        // with "|"; for example, types [1,2] and [3] give "1_2|3".
        val roleList = mutableListOf<String>()
        mRecordRoom.roomOption.owners.forEach {
            val buffer = StringBuffer()
            it.typeList.joinTo(buffer, "_")
            roleList.add(buffer.toString())
        }
        val buffer = StringBuffer()
        roleList.joinTo(buffer, "|")
        Logger.singleInstance().start(
            applicationContext, mRoomId, 1,
            buffer.toString(),mRecordRoom.roomOption.streamId,mRecordRoom.roomOption.imUserId
        )
    }


    /**
     * 任务开始弹窗
     */
    private fun showTaskPop(task: Task) {
        val listRole = ArrayList<Role>()
        listRole.addAll(mRecordRoom.roomOption.roles)
        // Roles are ordered by their first type, ascending; for example, [3] and [1,2] become
        // [1,2], [3]. Every role must have at least one type when there are two or more roles.
        if (listRole.size > 1) {
            //根据roleTypes的第一个参数正序排列（升序）
            listRole.sortWith(Comparator { lhs, rhs ->
                lhs.typeList[0] - rhs.typeList[0]
            })
        }
        val recordPop = RecordPop(this, true, 1, task, listRole)
        recordPop.setViewClickListener(object : RecordPop.ViewClickListener {
            override fun onStartRecord() {
                // The first tap with no connection only binds the service. Recording starts on a
                // later tap once onServiceConnected has set isConn.
                if (!isConn) {
                    val intent =
                        Intent(applicationContext, ScreenshotsService::class.java)
                    intent.putExtra("code", resultCode)
                    intent.putExtra("data", data2!!)
                    intent.putExtra("mRoomId", mRoomId)
                    bindService(intent, mConn, Context.BIND_AUTO_CREATE)
                } else {
                    mLottieAnima.show()
                    // The animation is dismissed for both success and failure. On success, type
                    // (288) is sent in arg1 with message 273 before the task starts, and the timer
                    // view starts only when startTask calls back.
                    mRecordRoom.start { code, msg, _ ->
                        if (code == 0) {
                            sendMessage(273, type)
                            mRecordRoom.startTask(StartRecordCallback(this@LocalRecordActivity))
                        } else {
                            ToastUtils.showToast(this@LocalRecordActivity, msg)
                        }
                        mLottieAnima.dismiss()
                    }
                }
            }

            override fun back() {
                // Before recording starts, leaving only finishes the activity and does not cancel
                // the room.
                showExit { finish() }
            }
        })
        createStepPopupView(recordPop)
    }

    fun setRecordView() {
        binding?.apply {
            showTime.visibility = View.VISIBLE
            chronometer.visibility = View.VISIBLE
            chronometer.base = SystemClock.elapsedRealtime()
            chronometer.format = "%s"
            chronometer.start()
            imageDot.visibility = View.VISIBLE
        }
    }

    override fun stopRecordView() {
        binding?.let {
            it.chronometer.stop()
        }
    }

    /**
     * The receiver and service connection are released before the logger, the poll timer and the
     * monitors stop.
     */
    override fun onDestroy() {
        unregisterReceiver(msgReceiver)
        LoadingDialog.cancelDialogForLoading()
        LogUtil.d("onDestroy mConn $mConn")
        unbindService(mConn)
        Logger.singleInstance().stop()
        stopTimer()
        unregisterMonitor()
        super.onDestroy()
    }

    /**
     * Only a successful projection request with data binds the service here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_MEDIA_PROJECTION) {
            return
        }
        if (resultCode != RESULT_OK) {
            return
        }
        if (data != null && resultCode != 0) {
            val intent = Intent(applicationContext, ScreenshotsService::class.java)
            intent.putExtra("code", resultCode)
            intent.putExtra("data", data)
            intent.putExtra("mRoomId", mRoomId)
            bindService(intent, mConn, Context.BIND_AUTO_CREATE)
        }
    }

    private fun setListener() {
        binding?.back?.setOnClickListener {
            LogUtil.d("Falcon", "back")
            finish()
        }

    }

    override fun onStreamChanged(streams: List<VideoStream>, streamId: String?) {
        LogUtil.d("onStreamChanged $streams")
        val listRole = ArrayList<Role>()
        listRole.addAll(mRecordRoom.roomOption.roles)
        if (listRole.size > 1) {
            //根据roleTypes的第一个参数正序排列（升序）
            listRole.sortWith(Comparator { lhs, rhs ->
                lhs.typeList[0] - rhs.typeList[0]
            })
        }
        // Builds the location caption. Each role gives its type names joined with "/" and then its
        // name, and roles are separated by "、". For example, types A,B with name X and type C with
        // name Y give "A/BX、CY".
        val buffer = StringBuffer()
        listRole.forEach { role ->
            val roleNameBuffer = StringBuffer()
            role.typeList.forEach { type ->
                if (roleNameBuffer.isEmpty()) {
                    roleNameBuffer.append(Role.getRoleTypeName(type))
                } else {
                    roleNameBuffer.append("/" + Role.getRoleTypeName(type))
                }
            }
            if (buffer.isEmpty()) {
                buffer.append(roleNameBuffer.toString() + role.name)
            } else {
                buffer.append("、" + roleNameBuffer + role.name)
            }
        }
        //绑定视频流
        mRecordRoom.bindStream2View(streams[0], binding?.txcloudVideoView!!)
        binding?.tvLocation?.text = streams.get(0).location + " \n" + buffer
        binding?.tvLocation2?.text = streams.get(0).location + " \n" + buffer
    }

    override fun backPress(o: Any?) {
    }

    override fun navigate(path: String?) {

    }

    override fun onSocketConnectError(code: Int, msg: String?) {
    }

    override fun onTogetherStatusChanged(
        state: Boolean,
        expect: Int,
        real: Int,
        relation: Map<String, Boolean>,
        notify: Int
    ) {
        LogUtil.d("state= $state expect= $expect real= $real notify $notify")
        if (state) {
            binding?.imageTogether?.setImageDrawable(resources.getDrawable(R.mipmap.icon_half_together))
            binding?.imageTogetherState?.setImageDrawable(resources.getDrawable(R.mipmap.icon_full_together))
        } else {
            binding?.imageTogether?.setImageDrawable(resources.getDrawable(R.mipmap.icon_half_untogether))
            binding?.imageTogetherState?.setImageDrawable(resources.getDrawable(R.mipmap.icon_full_untogether))
        }
        // Notify 1 shows a toast and 2 opens the exception dialog; any other value only updates
        // the icons.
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
     * Cancels only the stream-loss countdown timer and task. The broadcast receiver is removed
     * through the platform overload with an argument in onDestroy.
     */
    fun unregisterReceiver() {
        mStreamTimer?.cancel()
        mStreamTimer = null
        mStreamTimerTask?.cancel()
        mStreamTimerTask = null
    }

    fun changeStreamType(type: Int) {
        mStreamType = type
    }

    private fun reSetStreamType() {
        mStreamType = DEFAULT
    }

    override fun onStreamChangedInRecording(state: Int, msg: String?) {
        fun txtConfirm(): String = "继续录制(${mCountTime}s)"

        fun mConfirmEnable(): Int = 1

        fun createCountDownDialogPop(content: String?): StopRecordPop {
            return StopRecordPop(
                this@LocalRecordActivity, content, "", txtConfirm(), mConfirmEnable()
            ).apply {
                setClick(StreamRecordingDialogClickListener(this@LocalRecordActivity, this, content.orEmpty()))
            }.also {
                XPopup.Builder(this@LocalRecordActivity)
                    .isViewMode(false)
                    .isDestroyOnDismiss(false)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .popupWidth(DisplayUtils.dp2px(this@LocalRecordActivity, 300f))
                    .shadowBgColor(resources.getColor(R.color.color_70_282A35))
                    .popupPosition(PopupPosition.Top)
                    .asCustom(it)
                    .show()
            }
        }

        // 每秒刷新一次倒计时
        fun startCountDown() {
            mStreamTimer = Timer()
            val task = object : TimerTask() {
                override fun run() {
                    // Timer ticks run on a background thread, so the count and the popup text are
                    // changed only inside the main-thread handler. At 0 the confirm button turns
                    // into the enabled stop button.
                    handler.post { CountDownTask(this@LocalRecordActivity).run() }
                }
            }
            mStreamTimerTask = task
            // The first tick comes 1 s after scheduling, then every 1 s. With mCountTime = 10 the
            // button reads 10s at creation and 9s after the first tick. The tenth tick brings it
            // to 0, cancels the timer and sets OUT_TIME.
            mStreamTimer?.schedule(task, 1000, 1000)
        }

        LogUtil.d("onStreamChangedInRecording,state = $state")
        // Stream-loss state machine. State 1 is acted on only from DEFAULT: it moves to TIMEING,
        // starts a 10 s countdown and pauses recording. State 2 always cancels the countdown, and
        // from TIMEING it moves to RESTART. A countdown that reaches 0 moves to OUT_TIME. In
        // RESTART the dialog's confirm resumes and goes back to DEFAULT, in OUT_TIME it stops;
        // additionalRecord also resets to DEFAULT.
        when (state) {
            1 -> {
                if (mStreamType == DEFAULT) {
                    mStreamDialogPop?.dismiss()
                    changeStreamType(TIMEING)
                    mCountTime = 10
                    mStreamDialogPop = createCountDownDialogPop(msg)
                    startCountDown()
                    //倒计时开始同时暂停录制
                    mRecordRoom.dispatchPause()
                }
            }
            2 -> {
                unregisterReceiver()
                if (mStreamType == TIMEING) {
                    //断流恢复需改为重试状态
                    changeStreamType(RESTART)
                    mStreamDialogPop?.setConfirmText("继续录制")
                    mStreamDialogPop?.setConfirmTextType(3)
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
        StopRecordPop(this@LocalRecordActivity, resources.getString(R.string.c00163), "", resources.getString(R.string.c00164))
            .apply {
                setClick(ExceptionDialogClickListener(this, this@LocalRecordActivity))
            }
            .also {
                XPopup.Builder(this@LocalRecordActivity)
                    .isViewMode(false)
                    .isDestroyOnDismiss(false)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .popupWidth(DisplayUtils.dp2px(this@LocalRecordActivity, 300f))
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

    private fun showKickOffView() {
        StopRecordPop(this@LocalRecordActivity, resources.getString(R.string.c00177),
            "", resources.getString(R.string.c0048)).apply {
            setClick(KickOffClickListener(this, this@LocalRecordActivity))
        }.also {
            XPopup.Builder(this@LocalRecordActivity)
                .isViewMode(false)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .popupWidth(DisplayUtils.dp2px(this@LocalRecordActivity, 300f))
                .shadowBgColor(resources.getColor(R.color.color_70_282A35)) // 半透明背景颜色
                .asCustom(it)
                .show()
        }

    }

    private fun showGroupDismissed() {
        StopRecordPop(this@LocalRecordActivity, resources.getString(R.string.c00194),
            "", resources.getString(R.string.c0048)).apply {
            setClick(GroupDismissedClickListener(this, this@LocalRecordActivity))
        }.also {
            XPopup.Builder(this@LocalRecordActivity)
                .isViewMode(false)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .popupWidth(DisplayUtils.dp2px(this@LocalRecordActivity, 300f))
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

    override fun onTaskCompleted() {
        mLottieAnima.dismiss()
        if (baseStepPopupView != null) {
            baseStepPopupView!!.dismiss()
        }
        setFullScreenView()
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

    override fun onStepChanged(step: BaseStep) {
        if (binding?.showTime != null && binding?.showTime?.visibility != View.VISIBLE) {
            binding?.showTime?.visibility = View.VISIBLE
        }
        val type = step.type
        LogUtil.d("step type: " + type)
        step.apply {
            changeTitle(this@LocalRecordActivity, step)
            // The type code must match the step's class, because each branch casts and a mismatch
            // throws ClassCastException. Each branch sets the layout, shows its popup and then
            // calls exec.
            when (type) {
                1 -> {
                    setFullScreenView()
                    val answerStep = this as AnswerStep
                    showAnswerPop(answerStep)
                    answerStep.exec()

                }
                3 -> {
                    val showIdStep = this as ShowIdStep
                    halfScreen()
                    (showIdStep.certificateCfg?.certificateType
                            == ShowFile.CertificateTypeEnum.AGENT_CERTIFICATES.type).yes {
                        showAgentCertificatesPop(showIdStep)
                    }.otherwise {
                        showCertificatesPop(showIdStep)
                    }
                    showIdStep.exec()
                }
                2 -> {
                    setFullScreenView()
                    val faceCheckStep = this as FaceCheckStep
                    facePop(faceCheckStep)

                    faceCheckStep.exec()
                }
                4 -> {
                    val readFileStep = this as ReadFileStep
                    halfScreen()
                    mRecordRoom.roomOption.owners.iterator()
                    showReadFileRiskPop(readFileStep)
                    readFileStep.exec()
                }
                5 -> {
                    val signStep = this as SignStep
                    halfScreen()
                    signPop(signStep)
                    signStep.exec()
                }
                6 -> {
                    val signOfflineStep = this as SignOfflineStep
                    // Switches layout only when it is not already full screen.
                    if (!screenIsFull) {
                        setFullScreenView()
                    }
                    signOfflinePop(signOfflineStep)
                    signOfflineStep.exec()
                }
                7 -> {
                    val riskWordStep = this as RiskWordStep
                    halfScreen()
                    copyRisk(riskWordStep)
                    riskWordStep.exec()
                }
                8 -> {
                    setFullScreenView()
                    val playTextStep = this as PlayTextStep
                    showPlayVoicePop(playTextStep)
                    playTextStep.exec()
                }
                9 -> {
                    // Marks the stop reason so that a later forced stop shows the end-stage text
                    // in createDialogPop.
                    mStopEventType = EVENT_TYPE_END
                    val endStep = this as EndStep
                    setFullScreenView()
                    showEndPop(endStep)
                    endStep.exec()
                }
                10 -> {
                    halfScreen()
                    val signatureConfirmationStep = this as SignatureConfirmationStep
                    showSignatureConfirmationPop(signatureConfirmationStep)
                    signatureConfirmationStep.exec()
                }
                11 -> {
                    setFullScreenView()
                    val speechStatementStep = this as SpeechStatementStep
                    showSpeechStatementStepPop(speechStatementStep)
                    speechStatementStep.exec()
                }
            }
        }
    }

    private fun changeTitle(activity: LocalRecordActivity, step: BaseStep) {
        activity.binding?.tvTitle?.apply {
            text = BusinessRuleUtils.getRecordTitleCharSequence(
                "${step.subsegment?.segment?.mainProcIdx}",
                "${step.recordRoom.task.segments.size}", "${step.subsegment?.segment?.name}"
            )
        }
        activity.binding?.tvTitle?.visibility =
            if (activity.binding?.tvTitle?.text?.toString().isNullOrEmpty()) View.GONE else View.VISIBLE
        activity.binding?.tvHint?.visibility = if (step.isReplenish) View.VISIBLE else View.GONE
    }

    private fun showPlayVoicePop(playTextStep: PlayTextStep) {
        val voicePlayPop = VoicePlayPop(this@LocalRecordActivity, 1, playTextStep)
        voicePlayPop.setViewClickListener(object : VoicePlayPop.ViewClickListener {
            override fun back() {
                showExit()
            }
        })
        createStepPopupView(voicePlayPop)
    }

    private fun showAnswerPop(answerStep: AnswerStep) {
        val voiceAnswerPop = VoiceAnswerNewPop(this@LocalRecordActivity, 1, answerStep)
        voiceAnswerPop.setViewClickListener(AnswerPopClickListener(answerStep, this@LocalRecordActivity))
        createStepPopupView(voiceAnswerPop)
    }

    private fun copyRisk(riskWordStep: RiskWordStep) {
        // Elapsed milliseconds since the chronometer base. For example, base 100000 and now 165000
        // give 65000. The base is set in setRecordView, and binding must be non-null here.
        val currentTimes = SystemClock.elapsedRealtime() - binding?.chronometer?.base!!
        val copyRiskPop = CopyRiskPop(
            this@LocalRecordActivity, this, currentTimes,riskWordStep)
        copyRiskPop.setPopClick(object : IPopListener {
            override fun back() {
                showExit()
            }
        }
        )
        createStepPopupView(copyRiskPop)
    }

    private var screenIsFull = false
    /**
     * screenIsFull lets step 6 skip a layout change when the screen is already full.
     */
    private fun setFullScreenView() {
        screenIsFull = true
        binding?.imageTogether?.visibility = View.GONE
        binding?.imageTogetherState?.visibility = View.VISIBLE

        val paramsV =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
        binding?.txcloudVideoView?.layoutParams = paramsV
        binding?.rlLocation?.layoutParams = paramsV
        val paramsTime =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
        paramsTime.marginStart = DisplayUtils.dp2px(this, 0F)
        paramsTime.apply {
            topMargin = DisplayUtils.dp2px(this@LocalRecordActivity, 24F)
        }
        binding?.showTime?.layoutParams = paramsTime
        val paramsContainer = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        binding?.rlContainer?.layoutParams = paramsContainer
    }

    /**
     * Half-screen layout: video 222x125 dp, location 222x140 dp, and the timer offset 165 dp from
     * the start and 24 dp from the top.
     */
    private fun halfScreen() {
        screenIsFull = false
        binding?.imageTogether?.visibility = View.VISIBLE
        binding?.imageTogetherState?.visibility = View.GONE

        val paramsV =
            RelativeLayout.LayoutParams(
                DisplayUtils.dp2px(this, 222F),
                DisplayUtils.dp2px(this, 125F)
            )
        val paramsV2 =
            RelativeLayout.LayoutParams(
                DisplayUtils.dp2px(this, 222F),
                DisplayUtils.dp2px(this, 140F)
            )
        val paramsTime =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        paramsTime.marginStart = DisplayUtils.dp2px(this, 165F)
        paramsTime.apply {
            topMargin = DisplayUtils.dp2px(this@LocalRecordActivity, 24F)
        }
        binding?.showTime?.layoutParams = paramsTime

        binding?.txcloudVideoView?.layoutParams = paramsV
        binding?.rlLocation?.layoutParams = paramsV2
    }


    /**
     * 代理人核实证件结果
     */
    private fun showAgentCertificatesPop(showIdStep: ShowIdStep) {
        val width = windowManager.defaultDisplay.width
        val second = SystemClock.elapsedRealtime() - (binding?.chronometer?.base)!!

        AgentCertificatesPop(this@LocalRecordActivity, width, second, showIdStep).let {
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
        val content = "${binding?.chronometer?.text}"
        CertificatesScreenPop(this@LocalRecordActivity, content, showIdStep, mRecordRoom).let {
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
        val content = "${binding?.chronometer?.text}"
        val width = windowManager.defaultDisplay.width
        FileReadPop(this@LocalRecordActivity, content, width, readFileStep).let {
            it.setClick(object : FileReadPop.ViewClickListener {
                override fun back() {
                    showExit()
                }
            })
            createStepPopupView(it)
        }

    }

    private fun signPop(signStep: SignStep) {
        val content = "${binding?.chronometer?.text}"
        SignPop(this@LocalRecordActivity, content, signStep).let {
            it.setClick(object : SignPop.ViewClickListener {
                override fun back() {
                    showExit()
                }
            })
            createStepPopupView(it)
        }
    }

    private fun showEndPop(endStep: EndStep) {
        EndPop(this@LocalRecordActivity, 1, endStep).apply {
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
            SignOffLinePop(this@LocalRecordActivity, 1, signOffLineStep).apply {
                setClick(object : SignOffLinePop.ViewClickListener {
                    override fun back() {
                        showExit()
                    }

                })
            }
        createStepPopupView(signOffLinePop)
    }

    private fun showSignatureConfirmationPop(mStep: SignatureConfirmationStep) {
        val currentTimes = SystemClock.elapsedRealtime() - binding?.chronometer?.base!!
        val signatureConfirmationPop =
            SignatureConfirmationPop(this@LocalRecordActivity, currentTimes, mStep)
        signatureConfirmationPop.setViewClickListener(
            object : SignatureConfirmationPop.ViewClickListener {
                override fun back() {
                    showExit()
                }

                override fun negativeResponse(mStep: SignatureConfirmationStep) {
                    // retry is an empty lambda, so "核实后重试" only closes the popup.
                    negativeResponsePop(Role.getRoleTypeName(mStep.roleType), mStep.noAnswer
                    ) { }
                }

            })
        createStepPopupView(signatureConfirmationPop)
    }

    private fun showSpeechStatementStepPop(mStep: SpeechStatementStep) {
        val speechStatementPop = SpeechStatementPop(this@LocalRecordActivity, 1, mStep)
            .apply {
                setViewClickListener(object : SpeechStatementPop.ViewClickListener {
                    override fun back() {
                        showExit()
                    }
                })
            }
        createStepPopupView(speechStatementPop)
    }

    fun showTips() {
        StopRecordPop(this@LocalRecordActivity, "因证件存在问题,本次录制结束，感谢您的参与。",
            "", "我知道了").apply {
            setClick(TipsClickListener(this, this@LocalRecordActivity))
        }
            .also {
                XPopup.Builder(this@LocalRecordActivity)
                    .isViewMode(false)
                    .isDestroyOnDismiss(true)
                    .dismissOnBackPressed(true)
                    .dismissOnTouchOutside(true)
                    .popupWidth(DisplayUtils.dp2px(this@LocalRecordActivity, 300f))
                    .shadowBgColor(resources.getColor(R.color.color_70_282A35)) // 半透明背景颜色
                    .animationDuration(0)
                    .popupPosition(PopupPosition.Top)
                    .asCustom(it)
                    .show()
            }
    }

    /**
     * 未签名按钮
     */
    fun negativeResponsePop(roleTypeName: String, noAnswer: String, retry: () -> Unit = {}) {

        StopRecordPop(this@LocalRecordActivity, roleTypeName + "回答”$noAnswer" + "“,请代理人核实或者结束录制", "核实后重试", "结束录制").apply {
            setClick(NegativeResponsePopClickListener(this, retry, this@LocalRecordActivity))
        }.also {
            XPopup.Builder(this@LocalRecordActivity)
                .isViewMode(false)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .popupWidth(DisplayUtils.dp2px(this@LocalRecordActivity, 300f))
                .shadowBgColor(resources.getColor(R.color.color_70_282A35)) // 半透明背景颜色
                .asCustom(it)
                .show()
        }
    }

    /**
     * 人脸
     */
    private fun facePop(step: FaceCheckStep) {
        val faceCheckPop = FaceCheckPop(this, this, 1, step)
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
        val aiPop = AIPop(this@LocalRecordActivity, 1, result, errCount, isReplenish)
        aiPop.setClick(object : ViewClickListener {
            override fun back() {
                showExit()
            }

            override fun finishRecord() {
                // With recordState true the service is asked to finish first, and submission then
                // happens when its 293 reply arrives. Otherwise the result is submitted straight
                // away with the current videoPath.
                if (recordState) {
                    sendMessage(292)
                } else {
                    submitRecordInfo(result)
                }
            }

            // Resets both the stream-loss state and the stop reason before a replenish round runs.
            override fun additionalRecord() {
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
    override fun submitRecordInfo(result: ArrayList<SegmentResult>) {
        // Only catches the case where neither 288 nor 293 was ever received. Those handlers build
        // the path with a string template, so a missing "VideoPath" becomes the text "null", not a
        // null reference.
        if (videoPath == null) {
            ToastUtils.showToast(this, "录制失败")
            return
        }
        val file = File(videoPath!!)
        val infoMap = hashMapOf<String, Any?>()
        // Chronometer text is "MM:SS", or "H:MM:SS" past an hour: "1:02:03" gives 3723 seconds.
        val time = "${binding?.chronometer?.text}".split(":")
        infoMap["videoTotalTime"] = time.fold(0L) { total, part -> total * 60 + part.toLong() }
        infoMap["videoSize"] = file.length()
        val widthReal: String
        val windowManager = application.getSystemService(WINDOW_SERVICE) as WindowManager
        val point = Point()
        windowManager.defaultDisplay.getRealSize(point)
        widthReal = point.x.toString() + "x" + point.y
        infoMap["videoResolution"] = widthReal
        mLottieAnima.show()
        mRecordRoom.stop(infoMap) { code, msg, _ ->
            Logger.singleInstance().stop()
            mLottieAnima.dismiss()
            if (code == 0) {
                baseStepPopupView?.dismiss()
                // Stores under "drId_video_path" + drId the value roomId + "room" + path. For
                // example, drId 7, room 12 and path /a.mp4 give key "drId_video_path7" and value
                // "12room/a.mp4".
                val preferences = SharePreferencesHelper.getInstance(this@LocalRecordActivity)
                preferences.syncPutString(
                    "drId_video_path" + drId,
                    mRoomId.toString() + "room" + videoPath
                )
                EventBus.getDefault()
                    .post(MessageBean(1, "双录单状态已变化，请刷新重试"))
                LogUtil.d("video_path$videoPath")
                val intent = Intent(this@LocalRecordActivity, QualityReportActivity::class.java)
                intent.putExtra("report_data", Gson().toJson(result))
                intent.putExtra("taskType", taskType)
                intent.putExtra("drId", drId)
                intent.putExtra("taskId", mTask.taskId)
                intent.putExtra("record_type", 1)
                intent.putExtra("video_path", videoPath)
                intent.putExtra("roomId", mRoomId)
                startActivity(intent)
                finish()
            } else {
                ToastUtils.showToast(this@LocalRecordActivity, msg)
            }
        }
    }

    override fun getViewBinding(): ActivityLocalRecordBinding {
        // The window feature must be requested before any content view is set, so it is requested
        // here before the binding is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        return ActivityLocalRecordBinding.inflate(layoutInflater)
    }

    override fun createViewModel(): LocalRecordViewModel {
        return LocalRecordViewModel()
    }

    private fun showProblem(showIdStep: ShowIdStep) {
        StopRecordPop(
            this@LocalRecordActivity,
            showIdStep.role.name + "(" + Role.getRoleTypeName(showIdStep.roleType)
                .toString() + ")核对证件结果为存在问题，请与客户核实后重试或结束录制。", "核实后重试", "结束录制"
        ).apply {
            setClick(ProblemClickListener(this, this@LocalRecordActivity))
        }.also {
            XPopup.Builder(this@LocalRecordActivity)
                .isViewMode(false)
                .isDestroyOnDismiss(false)
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(true)
                .popupWidth(DisplayUtils.dp2px(this@LocalRecordActivity, 300f))
                .shadowBgColor(resources.getColor(R.color.color_70_282A35))
                .animationDuration(0)
                .popupPosition(PopupPosition.Top)
                .asCustom(it)
                .show()
        }
    }

    fun showBackTips() {
        StopRecordPop(this@LocalRecordActivity, "是否终止录制", "取消", "确定").apply {
            setClick(BackTipsClickListener(this, this@LocalRecordActivity))
        }.also {
            XPopup.Builder(this@LocalRecordActivity)
                .isViewMode(false)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(true)
                .popupWidth(DisplayUtils.dp2px(this@LocalRecordActivity, 300f))
                .shadowBgColor(resources.getColor(R.color.color_70_282A35)) // 半透明背景颜色
                .popupPosition(PopupPosition.Top)
                .animationDuration(0)
                .asCustom(it)
                .show()
        }
    }

    override fun toast(content: String?) {
        mLottieAnima.dismiss()
        ToastUtils.showToast(this, content)
    }

    override fun onBackPressed() {
        showBackTips()
    }

    var showEndPop = false
    var isShowActivity = false
    /**
     * "终止录制" pauses recording and raises a flag. The stop dialog is shown at once only while the
     * activity is resumed; otherwise it is shown from onResume or onRestart.
     */
    override fun onBusinessError(error: String) {
        when (error) {
            "终止录制" -> {
                mRecordRoom.dispatchPause()
                showEndPop = true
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
        // stopRecordPop is never cleared, so at most one forced-stop dialog is created per
        // activity instance.
        if (showEndPop && stopRecordPop == null) {
            stopRecordPop = createDialogPop()
        }
    }

    override fun onRestart() {
        super.onRestart()
        showEndPop()
    }

    override fun onResume() {
        super.onResume()
        // Visibility is set after logging, and a deferred forced-stop dialog is shown on each
        // resume.
        onMonitorFluctuate("监测变化", "生命周期变化", "onResume 可视")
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

    val RESTART = 1
    val OUT_TIME = 2
    val TIMEING = 3
    val DEFAULT = 4
    var mCountTime = 10

    private fun createDialogPop(): StopRecordPop {
        val content: String
        val confirm: String

        // END and AI share one message. Any other stop reason, including DEFAULT, gets the
        // in-progress message.
        if (mStopEventType == EVENT_TYPE_END || mStopEventType == EVENT_TYPE_AI) {
            content = resources.getString(R.string.c00232)
            confirm = resources.getString(R.string.c00223)
        } else {
            content = resources.getString(R.string.c00222)
            confirm = resources.getString(R.string.c00223)
        }
        return StopRecordPop(this@LocalRecordActivity, content, "", confirm).apply {
            setClick(CreateDialogPopClickListener(this, this@LocalRecordActivity, content))
        }.also {
            XPopup.Builder(this@LocalRecordActivity)
                .isViewMode(false)
                .isDestroyOnDismiss(false)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .popupWidth(DisplayUtils.dp2px(this@LocalRecordActivity, 300f))
                .shadowBgColor(resources.getColor(R.color.color_70_282A35))
                .popupPosition(PopupPosition.Top)
                .asCustom(it)
                .show()
        }
    }

    private val EVENT_TYPE_DEFAULT = 0

    val EVENT_TYPE_END = 101

    val EVENT_TYPE_AI = 102

    var mStopEventType = EVENT_TYPE_DEFAULT
}
