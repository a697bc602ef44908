package com.meldara.record.room.activity

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Point
import android.os.Bundle
import android.os.Message
import android.os.SystemClock
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.meldara.common.otherwise
import com.meldara.common.utils.DisplayUtils
import com.meldara.common.utils.SharePreferencesHelper
import com.meldara.common.utils.ToastUtils
import com.meldara.common.utils.log.LogUtil
import com.meldara.common.yes
import com.meldara.network.core.LoadingDialog
import com.meldara.record.R
import com.meldara.record.databinding.ActivityRemoteRecordBinding
import com.meldara.record.entity.MessageBean
import com.meldara.record.room.adapter.StreamAdapter
import com.meldara.record.room.entity.VideoStreamBean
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
import com.meldara.record.vm.RemoteRecordViewModel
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
import com.tencent.rtmp.ui.TXCloudVideoView
import java.io.File
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus

/**
 * 远程双录：代理人一端，客户各在自己的设备上，步骤和动作经 IM 群组往来。
 * Started by EnvironmentMonitorActivity for record type 2 with the same extras as
 * LocalRecordActivity.
 */
class RemoteRecordActivity : RecordScreenActivity<ActivityRemoteRecordBinding,
        RemoteRecordViewModel>(), RoomListener, TaskListener, OnMonitorListener {

    private var data2: Intent? = null
    private var resultCode: Int = 0 //返回码 判断是否获取录屏权限成功
    lateinit var mRecordRoomOption: RoomOption
    lateinit var mTask: Task

    private var taskType: Int = 0
    private var msgReceiver: MsgReceiver? = null
    private var drId: Int = 0
    private var mRoomId: Int = 0
    private var recordType: Int = 0
    lateinit var mLottieAnima: LottieAnimationUtils

    private var mStreamTimer: Timer? = null//录制断流计时器
    private var mStreamTimerTask: TimerTask? = null
    var mStreamDialogPop: StopRecordPop? = null

    var stopRecordPop: StopRecordPop? = null

    /** One pane of the stream column: the layout, its video, location caption and together icon. */
    private class StreamPane(val layout: View, val video: TXCloudVideoView, val location: TextView, val state: ImageView)

    /** The pane of each role type; a stream shows in the pane of its smallest role type. */
    private lateinit var mPanes: Map<Int, StreamPane>
    private val mStreamAdapter = StreamAdapter()
    private var mStreams: List<VideoStream> = ArrayList()
    private val mTogetherRelation = HashMap<String, Boolean>()

    override fun initialize(savedInstanceState: Bundle?) {
        mLottieAnima = LottieAnimationUtils(this)
        initData()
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
        recordType = intent.getIntExtra("recordType", 0)
        taskType = intent.getIntExtra("taskType", 0)
        drId = intent.getIntExtra("drId", 0)
        mRecordRoomOption = Gson().fromJson(roomOption, RoomOption::class.java)
        val taskStr = intent.getStringExtra("task")
        mTask = Gson().fromJson(taskStr, Task::class.java)
        //初始化录制房间
        mRecordRoom = RecordRoom(
            this@RemoteRecordActivity, mRoomId,
            mTask, mRecordRoomOption
        )
        binding!!.apply {
            mPanes = mapOf(
                Role.TYPE_AGENT to StreamPane(rlAgent, txcloudVideoView, tvLocation, tvState),
                Role.TYPE_APPLICANT to StreamPane(rlApplication, applicationVideoView, applicationTvLocation, applicationTvState),
                Role.TYPE_INSURED to StreamPane(rlInsured, insuredVideoView, insuredTvLocation, insuredTvState),
                Role.TYPE_GUARDIAN to StreamPane(rlGuardian, guardianVideoView, guardianTvLocation, guardianTvState)
            )
            mStreamAdapter.recordRoom = mRecordRoom
            recyleStream.adapter = mStreamAdapter
        }
        // No stream has come yet, so every pane starts hidden.
        onStreamChanged(ArrayList(), null)
        mRecordRoom.setListener(this@RemoteRecordActivity)
        mRecordRoom.create()
        showTaskPop(mTask)
        mTask.listener = this@RemoteRecordActivity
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
            applicationContext, mRoomId, mRecordRoomOption.remoteType,
            buffer.toString(), mRecordRoom.roomOption.streamId, mRecordRoom.roomOption.imUserId
        )
    }


    /**
     * 任务开始弹窗
     */
    private fun showTaskPop(task: Task) {
        val listRole = ArrayList<Role>()
        listRole.addAll(mRecordRoom.roomOption.roles)
        // Roles are ordered by their smallest type.
        listRole.sortWith(StreamRoleComparator())
        val recordPop = RecordPop(this, true, 2, task, listRole)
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
                    // StartRecordCallback starts the screen recording and the timer view once the
                    // task has started, and dismisses the animation.
                    mRecordRoom.start { code, msg, _ ->
                        if (code == 0) {
                            mRecordRoom.startTask(StartRecordCallback(this@RemoteRecordActivity))
                        } else {
                            ToastUtils.showToast(this@RemoteRecordActivity, msg)
                            mLottieAnima.dismiss()
                        }
                    }
                }
            }

            override fun back() {
                // Before recording starts, leaving only finishes the activity and does not cancel
                // the room.
                showExit(BackAction(this@RemoteRecordActivity))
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
     * Each stream shows in the pane of its smallest role type (agent, applicant, insured,
     * guardian) with its location and names; a stream whose pane is taken goes to the stream
     * list. A pane without a stream is hidden, so a person leaving drops their pane.
     */
    override fun onStreamChanged(streams: List<VideoStream>, streamId: String?) {
        LogUtil.d("onStreamChanged $streams")
        mStreams = ArrayList(streams)
        val freePanes = HashMap(mPanes)
        val listed = ArrayList<VideoStreamBean>()
        mStreams.forEach { stream ->
            val type = stream.roles.minOfOrNull { it.typeList.minOrNull() ?: 0 } ?: 0
            val pane = freePanes.remove(type)
            if (pane == null) {
                listed.add(VideoStreamBean(stream, mTogetherRelation[stream.rtcStream.streamId] ?: true))
            } else {
                pane.layout.visibility = View.VISIBLE
                //绑定视频流
                mRecordRoom.bindStream2View(stream, pane.video)
                pane.location.text = stream.location + "\n" + stream.name
                setTogetherState(pane.state, mTogetherRelation[stream.rtcStream.streamId] ?: true)
            }
        }
        freePanes.values.forEach { it.layout.visibility = View.GONE }
        mStreamAdapter.setNewData(listed)
    }

    private fun setTogetherState(view: ImageView, state: Boolean) {
        view.background = resources.getDrawable(
            if (state) R.mipmap.icon_half_together else R.mipmap.icon_half_untogether
        )
    }

    override fun backPress(o: Any?) {
    }

    override fun navigate(path: String?) {

    }

    override fun onSocketConnectError(code: Int, msg: String?) {
    }

    /**
     * The relation holds each stream's together state; every pane and list row shows its own.
     */
    override fun onTogetherStatusChanged(
        state: Boolean,
        expect: Int,
        real: Int,
        relation: Map<String, Boolean>,
        notify: Int
    ) {
        LogUtil.d("state= $state expect= $expect real= $real notify $notify")
        mTogetherRelation.putAll(relation)
        onStreamChanged(mStreams, null)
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
                this@RemoteRecordActivity, content, "", txtConfirm(), mConfirmEnable()
            ).apply {
                setClick(StreamRecordingClickListener(this@RemoteRecordActivity, this, content.orEmpty()))
            }.also {
                XPopup.Builder(this@RemoteRecordActivity)
                    .isViewMode(false)
                    .isDestroyOnDismiss(false)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .popupWidth(DisplayUtils.dp2px(this@RemoteRecordActivity, 300f))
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
                    // changed only inside the main-thread handler.
                    handler.post { CountDownTask(this@RemoteRecordActivity).run() }
                }
            }
            mStreamTimerTask = task
            // The first tick comes 1 s after scheduling, then every 1 s.
            mStreamTimer?.schedule(task, 1000, 1000)
        }

        LogUtil.d("onStreamChangedInRecording,state = $state")
        // Stream-loss state machine. State 1 is acted on only from DEFAULT: it moves to TIMEING,
        // starts a 10 s countdown and pauses recording. State 2 always cancels the countdown, and
        // from TIMEING it moves to RESTART. A countdown that reaches 0 moves to OUT_TIME.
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
        StopRecordPop(this@RemoteRecordActivity, resources.getString(R.string.c00163), "", resources.getString(R.string.c00164))
            .apply {
                setClick(ExceptionDialogClickListener(this, this@RemoteRecordActivity))
            }
            .also {
                XPopup.Builder(this@RemoteRecordActivity)
                    .isViewMode(false)
                    .isDestroyOnDismiss(false)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .popupWidth(DisplayUtils.dp2px(this@RemoteRecordActivity, 300f))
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
        StopRecordPop(this@RemoteRecordActivity, resources.getString(R.string.c00177),
            "", resources.getString(R.string.c0048)).apply {
            val pop = this
            setClick(KickOffViewClickListener({ pop }, this@RemoteRecordActivity))
        }.also {
            XPopup.Builder(this@RemoteRecordActivity)
                .isViewMode(false)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .popupWidth(DisplayUtils.dp2px(this@RemoteRecordActivity, 300f))
                .shadowBgColor(resources.getColor(R.color.color_70_282A35)) // 半透明背景颜色
                .asCustom(it)
                .show()
        }

    }

    private fun showGroupDismissed() {
        StopRecordPop(this@RemoteRecordActivity, resources.getString(R.string.c00194),
            "", resources.getString(R.string.c0048)).apply {
            setClick(GroupDismissedClickListener(this, this@RemoteRecordActivity))
        }.also {
            XPopup.Builder(this@RemoteRecordActivity)
                .isViewMode(false)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .popupWidth(DisplayUtils.dp2px(this@RemoteRecordActivity, 300f))
                .shadowBgColor(resources.getColor(R.color.color_70_282A35)) // 半透明背景颜色
                .asCustom(it)
                .show()
        }

    }

    override fun onError(code: Int, msg: String) {

    }

    /**
     * The stream's view is dropped: its pane hides, or its row leaves the stream list.
     */
    override fun onRemoteUserLeft(stream: VideoStream) {
        onStreamChanged(mStreams.filter { it.rtcStream.streamId != stream.rtcStream.streamId },
            stream.rtcStream.streamId)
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
        // A step of a role on another device shows that device's screen copy.
        binding?.txCopy?.visibility = if (step.isOwner) View.GONE else View.VISIBLE
        mRecordRoom.bindCopyScreenView(if (step.isOwner) null else step.role, binding?.txCopy!!)
        step.apply {
            changeTitle(this@RemoteRecordActivity, step)
            // The type code must match the step's class, because each branch casts and a mismatch
            // throws ClassCastException. Each branch shows its popup and then calls exec.
            when (type) {
                1 -> {
                    val answerStep = this as AnswerStep
                    showAnswerPop(answerStep)
                    answerStep.exec()

                }
                3 -> {
                    val showIdStep = this as ShowIdStep
                    (showIdStep.certificateCfg?.certificateType
                            == ShowFile.CertificateTypeEnum.AGENT_CERTIFICATES.type).yes {
                        showAgentCertificatesPop(showIdStep)
                    }.otherwise {
                        showCertificatesPop(showIdStep)
                    }
                    showIdStep.exec()
                }
                2 -> {
                    val faceCheckStep = this as FaceCheckStep
                    facePop(faceCheckStep)

                    faceCheckStep.exec()
                }
                4 -> {
                    val readFileStep = this as ReadFileStep
                    showReadFileRiskPop(readFileStep)
                    readFileStep.exec()
                }
                5 -> {
                    val signStep = this as SignStep
                    signPop(signStep)
                    signStep.exec()
                }
                6 -> {
                    val signOfflineStep = this as SignOfflineStep
                    signOfflinePop(signOfflineStep)
                    signOfflineStep.exec()
                }
                7 -> {
                    val riskWordStep = this as RiskWordStep
                    copyRisk(riskWordStep)
                    riskWordStep.exec()
                }
                8 -> {
                    val playTextStep = this as PlayTextStep
                    showPlayVoicePop(playTextStep)
                    playTextStep.exec()
                }
                9 -> {
                    // Marks the stop reason so that a later forced stop shows the end-stage text
                    // in createDialogPop.
                    mStopEventType = EVENT_TYPE_END
                    val endStep = this as EndStep
                    showEndPop(endStep)
                    endStep.exec()
                }
                10 -> {
                    val signatureConfirmationStep = this as SignatureConfirmationStep
                    showSignatureConfirmationPop(signatureConfirmationStep)
                    signatureConfirmationStep.exec()
                }
                11 -> {
                    val speechStatementStep = this as SpeechStatementStep
                    showSpeechStatementStepPop(speechStatementStep)
                    speechStatementStep.exec()
                }
            }
        }
    }

    private fun changeTitle(activity: RemoteRecordActivity, step: BaseStep) {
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
        val voicePlayPop = VoicePlayPop(this@RemoteRecordActivity, 2, playTextStep)
        voicePlayPop.setViewClickListener(object : VoicePlayPop.ViewClickListener {
            override fun back() {
                showExit()
            }
        })
        createStepPopupView(voicePlayPop)
    }

    private fun showAnswerPop(answerStep: AnswerStep) {
        val voiceAnswerPop = VoiceAnswerNewPop(this@RemoteRecordActivity, 2, answerStep)
        voiceAnswerPop.setViewClickListener(object : VoiceAnswerNewPop.ViewClickListener {
            override fun negativeResponse(answerStep: AnswerStep) {
                negativeResponsePop(Role.getRoleTypeName(answerStep.roleType), answerStep.noAnswer)
            }

            override fun onRetry() {
                answerStep.retry()
            }

            override fun back() {
                showExit()
            }
        })
        createStepPopupView(voiceAnswerPop)
    }

    private fun copyRisk(riskWordStep: RiskWordStep) {
        // Elapsed milliseconds since the chronometer base. The base is set in setRecordView, and
        // binding must be non-null here.
        val currentTimes = SystemClock.elapsedRealtime() - binding?.chronometer?.base!!
        val copyRiskPop = CopyRiskPop(
            this@RemoteRecordActivity, this, currentTimes,riskWordStep)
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
        val width = windowManager.defaultDisplay.width
        val second = SystemClock.elapsedRealtime() - (binding?.chronometer?.base)!!

        AgentCertificatesPop(this@RemoteRecordActivity, width, second, showIdStep).let {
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
        CertificatesScreenPop(this@RemoteRecordActivity, content, showIdStep, mRecordRoom).let {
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
        FileReadPop(this@RemoteRecordActivity, content, width, readFileStep).let {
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
        SignPop(this@RemoteRecordActivity, content, signStep).let {
            it.setClick(object : SignPop.ViewClickListener {
                override fun back() {
                    showExit()
                }
            })
            createStepPopupView(it)
        }
    }

    private fun showEndPop(endStep: EndStep) {
        EndPop(this@RemoteRecordActivity, 2, endStep).apply {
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
            SignOffLinePop(this@RemoteRecordActivity, 2, signOffLineStep).apply {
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
            SignatureConfirmationPop(this@RemoteRecordActivity, currentTimes, mStep)
        signatureConfirmationPop.setViewClickListener(
            object : SignatureConfirmationPop.ViewClickListener {
                override fun back() {
                    showExit()
                }

                override fun negativeResponse(mStep: SignatureConfirmationStep) {
                    // retry does nothing, so "核实后重试" only closes the popup.
                    negativeResponsePop(Role.getRoleTypeName(mStep.roleType), mStep.noAnswer, noOpRetry)
                }

            })
        createStepPopupView(signatureConfirmationPop)
    }

    private fun showSpeechStatementStepPop(mStep: SpeechStatementStep) {
        val speechStatementPop = SpeechStatementPop(this@RemoteRecordActivity, 2, mStep)
            .apply {
                setViewClickListener(object : SpeechStatementPop.ViewClickListener {
                    override fun back() {
                        showExit()
                    }
                })
            }
        createStepPopupView(speechStatementPop)
    }

    var hasNegativeResponseDiaglog: Boolean = false

    /**
     * 未签名按钮
     * Only one negative-answer dialog at a time; the flag is cleared when it is answered.
     */
    private fun negativeResponsePop(roleTypeName: String, noAnswer: String, retry: () -> Unit = noOpRetry) {
        if (hasNegativeResponseDiaglog) {
            return
        }
        hasNegativeResponseDiaglog = true
        StopRecordPop(this@RemoteRecordActivity, roleTypeName + "回答”$noAnswer" + "“,请代理人核实或者结束录制", "核实后重试", "结束录制").apply {
            setClick(NegativeResponseClickListener(this, retry, this@RemoteRecordActivity))
        }.also {
            XPopup.Builder(this@RemoteRecordActivity)
                .isViewMode(false)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .popupWidth(DisplayUtils.dp2px(this@RemoteRecordActivity, 300f))
                .shadowBgColor(resources.getColor(R.color.color_70_282A35)) // 半透明背景颜色
                .asCustom(it)
                .show()
        }
    }

    /**
     * 人脸
     */
    private fun facePop(step: FaceCheckStep) {
        val faceCheckPop = FaceCheckPop(this, this, 2, step)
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
        val aiPop = AIPop(this@RemoteRecordActivity, 2, result, errCount, isReplenish)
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
        // Only catches the case where neither 288 nor 293 was ever received.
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
                // Stores under "drId_video_path" + drId the value roomId + "room" + path.
                val preferences = SharePreferencesHelper.getInstance(this@RemoteRecordActivity)
                preferences.syncPutString(
                    "drId_video_path" + drId,
                    mRoomId.toString() + "room" + videoPath
                )
                EventBus.getDefault()
                    .post(MessageBean(1, "双录单状态已变化，请刷新重试"))
                LogUtil.d("video_path$videoPath")
                val intent = Intent(this@RemoteRecordActivity, QualityReportActivity::class.java)
                intent.putExtra("report_data", Gson().toJson(result))
                intent.putExtra("taskType", taskType)
                intent.putExtra("drId", drId)
                intent.putExtra("taskId", mTask.taskId)
                intent.putExtra("record_type", recordType)
                intent.putExtra("video_path", videoPath)
                intent.putExtra("roomId", mRoomId)
                startActivity(intent)
                finish()
            } else {
                ToastUtils.showToast(this@RemoteRecordActivity, msg)
            }
        }
    }

    override fun getViewBinding(): ActivityRemoteRecordBinding {
        // The window feature must be requested before any content view is set, so it is requested
        // here before the binding is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        return ActivityRemoteRecordBinding.inflate(layoutInflater)
    }

    override fun createViewModel(): RemoteRecordViewModel {
        return RemoteRecordViewModel()
    }

    private fun showProblem(showIdStep: ShowIdStep) {
        StopRecordPop(
            this@RemoteRecordActivity,
            showIdStep.role.name + "(" + Role.getRoleTypeName(showIdStep.roleType)
                .toString() + ")核对证件结果为存在问题，请与客户核实后重试或结束录制。", "核实后重试", "结束录制"
        ).apply {
            setClick(TipsClickListener(this, this@RemoteRecordActivity))
        }.also {
            XPopup.Builder(this@RemoteRecordActivity)
                .isViewMode(false)
                .isDestroyOnDismiss(false)
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(true)
                .popupWidth(DisplayUtils.dp2px(this@RemoteRecordActivity, 300f))
                .shadowBgColor(resources.getColor(R.color.color_70_282A35))
                .animationDuration(0)
                .popupPosition(PopupPosition.Top)
                .asCustom(it)
                .show()
        }
    }

    fun showBackTips() {
        StopRecordPop(this@RemoteRecordActivity, "是否终止录制", "取消", "确定").apply {
            setClick(BackTipsClickListener(this, this@RemoteRecordActivity))
        }.also {
            XPopup.Builder(this@RemoteRecordActivity)
                .isViewMode(false)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(true)
                .popupWidth(DisplayUtils.dp2px(this@RemoteRecordActivity, 300f))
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
        return StopRecordPop(this@RemoteRecordActivity, content, "", confirm).apply {
            setClick(CreateDialogPopListener(this, this@RemoteRecordActivity, content))
        }.also {
            XPopup.Builder(this@RemoteRecordActivity)
                .isViewMode(false)
                .isDestroyOnDismiss(false)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .popupWidth(DisplayUtils.dp2px(this@RemoteRecordActivity, 300f))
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

    // The remote copies of the listeners and callbacks that also stand, for LocalRecordActivity,
    // in X.kt; moved here from their X.2.kt files line for line.

internal class BackTipsClickListener(
    private val stopRecordPop: StopRecordPop,
    private val activity: RemoteRecordActivity
) : StopRecordPop.ViewClickListener {
    /**
     * Button id 1 only closes the dialog; any other id also cancels the recording.
     */
    override fun onClick(rId: Int) {
        if (rId == 1) {
            stopRecordPop.dismiss()
        } else {
            stopRecordPop.dismiss()
            activity.cancelRecord()
        }
    }
}

internal class CountDownTask(private val activity: RemoteRecordActivity) : TimerTask() {
    private fun confirmText(activity: RemoteRecordActivity): String {
        // Only the end and AI types get the "结束" wording; every other type gets "终止".
        return if (activity.mStopEventType == activity.EVENT_TYPE_AI || activity.mStopEventType == activity.EVENT_TYPE_END) {
            "掉线时间过长，请点击结束录制"
        } else {
            "掉线时间过长，请点击终止录制"
        }
    }

    override fun run() {
        LogUtil.d("onStreamChangedInRecording,mCountTime = ${activity.mCountTime}")
        // Post-decrement: localCountTime holds the value before the tick, and the label shows the
        // value after it. With mCountTime 3, local is 3 and the label reads "继续录制(2s)".
        val localCountTime: Int = activity.mCountTime--
        if (localCountTime > 1) {
            activity.mStreamDialogPop?.setConfirmText("继续录制(" + activity.mCountTime + "s)")
            activity.mStreamDialogPop?.setConfirmTextType(1)
        } else {
            // Reached when local is 1 or less, so mCountTime is then 0 or below. The stream type
            // switches to OUT_TIME, which StreamRecordingClickListener acts on.
            activity.changeStreamType(activity.OUT_TIME)
            activity.mStreamDialogPop?.setConfirmText(
                confirmText(
                    activity
                )
            )
            activity.mStreamDialogPop?.setConfirmTextType(2)
            activity.unregisterReceiver()
        }
    }
}

internal class ExceptionDialogClickListener(
    private val exceptionPop: StopRecordPop,
    private val activity: RemoteRecordActivity
) : StopRecordPop.ViewClickListener {
    override fun onClick(rId: Int) {
        if (rId == 1) {
            exceptionPop.dismiss()
        } else {
            //取消录制
            activity.cancelRecord()
            exceptionPop.dismiss()
        }
        // Cleared whichever button is pressed, so the flag never stays set once this dialog is
        // answered.
        activity.hasExceptionDialog = false
    }
}

/**
 * 课终止事件监听
 */
internal class GroupDismissedClickListener(
    private val kickOffLinePop: StopRecordPop,
    private val activity: RemoteRecordActivity
) : StopRecordPop.ViewClickListener {
    /**
     * Button id 1 only closes the dialog; any other id closes it and then cancels the recording.
     */
    override fun onClick(rId: Int) {
        if (rId == 1) {
            kickOffLinePop.dismiss()
        } else {
            kickOffLinePop.dismiss()
            activity.cancelRecord()
        }
    }
}

/**
 * @param code 返回状态码
 * @param msg Error Message
 */
internal class StartRecordCallback(private val activity: RemoteRecordActivity) : (Int, String) -> Unit  {
    /**
     * A code of 0 is treated as success. Any other code only shows msg as a toast.
     */
    override fun invoke(code: Int, msg: String) {
        if (code == 0) {
            activity.sendMessage(288)
            activity.initMonitor()
            activity.mRecordRoom.setStartTime()
            activity.setRecordView()
        } else {
            ToastUtils.showToast(activity, msg)
        }
        // Runs on both outcomes, so the loading animation never stays up after this callback.
        activity.mLottieAnima.dismiss()
    }
}

internal class TipsClickListener(private val stopRecordPop: StopRecordPop, private val activity: RemoteRecordActivity) : StopRecordPop.ViewClickListener {
    /**
     * Button id 1 only closes the dialog; any other id closes it and then cancels the recording.
     */
    override fun onClick(rId: Int) {
        if (rId == 1) {
            stopRecordPop.dismiss()
        } else {
            stopRecordPop.dismiss()
            activity.cancelRecord()
        }
    }
}
}
