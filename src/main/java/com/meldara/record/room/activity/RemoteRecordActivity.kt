package com.meldara.record.room.activity

import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.meldara.common.utils.DisplayUtils
import com.meldara.common.utils.ToastUtils
import com.meldara.common.utils.log.LogUtil
import com.meldara.record.R
import com.meldara.record.databinding.ActivityRemoteRecordBinding
import com.meldara.record.room.adapter.StreamAdapter
import com.meldara.record.room.entity.VideoStreamBean
import com.meldara.record.view.pop.RecordPop
import com.meldara.record.view.pop.StopRecordPop
import com.meldara.record.vm.RemoteRecordViewModel
import com.meldara.room.Role
import com.meldara.room.VideoStream
import com.meldara.room.task.Task
import com.meldara.room.task.step.BaseStep
import com.meldara.xpopup.XPopup
import com.tencent.rtmp.ui.TXCloudVideoView
import java.util.ArrayList
import java.util.TimerTask

/**
 * 远程双录：代理人一端，客户各在自己的设备上，步骤和动作经 IM 群组往来。
 * Started by EnvironmentMonitorActivity for a remote recording with the same extras as
 * LocalRecordActivity.
 */
class RemoteRecordActivity : RecordScreenActivity<ActivityRemoteRecordBinding,
        RemoteRecordViewModel>(2) {

    /** One pane of the stream column: the layout, its video, location caption and together icon. */
    private class StreamPane(val layout: View, val video: TXCloudVideoView, val location: TextView, val state: ImageView)

    /** The pane of each role type; a stream shows in the pane of its smallest role type. */
    private lateinit var mPanes: Map<Int, StreamPane>
    private val mStreamAdapter = StreamAdapter()
    private var mStreams: List<VideoStream> = ArrayList()
    private val mTogetherRelation = HashMap<String, Boolean>()

    override fun onRoomCreated() {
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
    }

    /**
     * 任务开始弹窗
     */
    override fun showTaskPop(task: Task) {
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
                    bindRecordService(resultCode, captureData!!)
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

    /**
     * The relation holds each stream's together state; every pane and list row shows its own.
     */
    override fun showTogether(state: Boolean, relation: Map<String, Boolean>) {
        mTogetherRelation.putAll(relation)
        onStreamChanged(mStreams, null)
    }

    /**
     * The stream's view is dropped: its pane hides, or its row leaves the stream list.
     */
    override fun onRemoteUserLeft(stream: VideoStream) {
        onStreamChanged(mStreams.filter { it.rtcStream.streamId != stream.rtcStream.streamId },
            stream.rtcStream.streamId)
    }

    /** A step of a role on another device shows that device's screen copy. */
    override fun layoutFor(step: BaseStep?) {
        step ?: return
        binding?.txCopy?.visibility = if (step.isOwner) View.GONE else View.VISIBLE
        mRecordRoom.bindCopyScreenView(if (step.isOwner) null else step.role, binding?.txCopy!!)
    }

    var hasNegativeResponseDiaglog: Boolean = false

    /**
     * 未签名按钮
     * Only one negative-answer dialog at a time; the flag is cleared when it is answered.
     */
    override fun negativeResponsePop(roleTypeName: String, noAnswer: String, retry: () -> Unit) {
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

    override fun streamRecordingClick(pop: StopRecordPop, msg: String): StopRecordPop.ViewClickListener = StreamRecordingClickListener(this, pop, msg)
    override fun countDownTask(): TimerTask = CountDownTask(this)
    override fun exceptionClick(pop: StopRecordPop): StopRecordPop.ViewClickListener = ExceptionDialogClickListener(pop, this)
    override fun kickOffClick(pop: StopRecordPop): StopRecordPop.ViewClickListener = KickOffViewClickListener({ pop }, this)
    override fun groupDismissedClick(pop: StopRecordPop): StopRecordPop.ViewClickListener = GroupDismissedClickListener(pop, this)
    override fun problemClick(pop: StopRecordPop): StopRecordPop.ViewClickListener = TipsClickListener(pop, this)
    override fun backTipsClick(pop: StopRecordPop): StopRecordPop.ViewClickListener = BackTipsClickListener(pop, this)
    override fun stopDialogClick(pop: StopRecordPop, msg: String): StopRecordPop.ViewClickListener = CreateDialogPopListener(pop, this, msg)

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

    // Remote-screen versions of the dialog listeners; LocalRecordActivity's are the top-level
    // classes of the same names in this package.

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
            activity.mStreamDialogPop?.setConfirmTextType(StopRecordPop.ENABLED_1)
        } else {
            // Reached when local is 1 or less, so mCountTime is then 0 or below. The stream type
            // switches to OUT_TIME, which StreamRecordingClickListener acts on.
            activity.changeStreamType(activity.OUT_TIME)
            activity.mStreamDialogPop?.setConfirmText(
                confirmText(
                    activity
                )
            )
            activity.mStreamDialogPop?.setConfirmTextType(StopRecordPop.ENABLED_2)
            activity.cancelStreamTimer()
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
