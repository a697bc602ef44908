/*
 * Runs a screen-recording session. It asks for screen-capture permission and binds the record
 * service with the granted result. It then drives a room task whose steps switch the video between
 * a full-screen layout and a corner layout. showTaskPop opens the start popup, and pressing start
 * either binds the service or starts mRecordRoom and then its task. Stream changes bind the first
 * stream to the video view and label it with the location and the sorted role names. The remaining
 * members are override hooks of RecordScreenActivity, and screenIsFull remembers which layout was
 * applied last.
 */
package com.meldara.record.room.activity

import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import com.meldara.common.utils.DisplayUtils
import com.meldara.common.utils.ToastUtils
import com.meldara.common.utils.log.LogUtil
import com.meldara.record.R
import com.meldara.record.databinding.ActivityLocalRecordBinding
import com.meldara.record.view.pop.RecordPop
import com.meldara.record.view.pop.StopRecordPop
import com.meldara.record.vm.LocalRecordViewModel
import com.meldara.room.Role
import com.meldara.room.VideoStream
import com.meldara.room.task.Task
import com.meldara.room.task.step.BaseStep
import com.meldara.xpopup.XPopup
import com.meldara.xpopup.enums.PopupPosition
import java.util.ArrayList
import java.util.TimerTask

class LocalRecordActivity : RecordScreenActivity<ActivityLocalRecordBinding,
        LocalRecordViewModel>(1) {

    /**
     * onActivityResult ignores any result whose request code differs from this value.
     */
    private val REQUEST_MEDIA_PROJECTION: Int = 0x01 //请求录屏权限标识

    /**
     * Asks the user for screen-capture permission; the answer comes back through onActivityResult,
     * which binds the record service on success.
     */
    private fun startRecordService() {
        //获取MediaProjectionManager实例
        mMediaProjectionManager = application.getSystemService(MEDIA_PROJECTION_SERVICE)
                as MediaProjectionManager
        //请求录屏权限
        val captureIntent = mMediaProjectionManager?.createScreenCaptureIntent()
        startActivityForResult(captureIntent, REQUEST_MEDIA_PROJECTION)
    }

    private var mMediaProjectionManager: MediaProjectionManager? = null
    /**
     * Passed unchanged as the second argument of sendMessage(273, ...) once the room starts
     * successfully.
     */
    private var type: Int = 288

    override fun initialize(savedInstanceState: Bundle?) {
        super.initialize(savedInstanceState)
        setListener()
    }

    /**
     * 任务开始弹窗
     */
    override fun showTaskPop(task: Task) {
        // Sorts a copy so the room option's own role list keeps its order; every role needs at
        // least one entry in typeList, because the comparator reads typeList[0].
        val listRole = ArrayList<Role>()
        listRole.addAll(mRecordRoom.roomOption.roles)
        if (listRole.size > 1) {
            //根据roleTypes的第一个参数正序排列（升序）
            listRole.sortWith(Comparator { lhs, rhs ->
                lhs.typeList[0] - rhs.typeList[0]
            })
        }
        val recordPop = RecordPop(this, true, 1, task, listRole)
        recordPop.setViewClickListener(object : RecordPop.ViewClickListener {
            override fun onStartRecord() {
                // Without a service connection, the stored capture result is used to bind the
                // service first, and captureData must be non-null by then; only with a connection
                // does pressing start open the room.
                if (!isConn) {
                    bindRecordService(resultCode, captureData!!)
                } else {
                    mLottieAnima.show()
                    // The loading animation is dismissed in both branches. The task starts only
                    // when start reports code 0, otherwise the returned message is shown as a
                    // toast.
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
                // finish runs only through the callback of the exit confirmation, not immediately.
                showExit { finish() }
            }
        })
        createStepPopupView(recordPop)
    }

    override fun setRecordView() {
        super.setRecordView()
        // Adds the dot indicator on top of whatever the base recording view shows.
        binding?.imageDot?.visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_MEDIA_PROJECTION) {
            return
        }
        if (resultCode != RESULT_OK) {
            return
        }
        // Reached only with RESULT_OK; a null data Intent skips binding, leaving the service
        // unbound.
        if (data != null && resultCode != 0) {
            bindRecordService(resultCode, data)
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
        // Builds the label from a sorted copy of the roles. For roles A(types [2], name "Li") and
        // B(types [1,3], name "Wang"), B sorts first and the text reads N1/N3Wang、N2Li, where Nk
        // is Role.getRoleTypeName(k).
        val listRole = ArrayList<Role>()
        listRole.addAll(mRecordRoom.roomOption.roles)
        if (listRole.size > 1) {
            //根据roleTypes的第一个参数正序排列（升序）
            listRole.sortWith(Comparator { lhs, rhs ->
                lhs.typeList[0] - rhs.typeList[0]
            })
        }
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
        // Both location views get identical text, the stream location then a line break then the
        // role label, so either layout shows the same caption.
        binding?.tvLocation?.text = streams.get(0).location + " \n" + buffer
        binding?.tvLocation2?.text = streams.get(0).location + " \n" + buffer
    }

    override fun showTogether(state: Boolean, relation: Map<String, Boolean>) {
        // Each state swaps both the corner icon and the full-screen icon together; which one is
        // visible is decided by the layout methods, not here.
        if (state) {
            binding?.imageTogether?.setImageDrawable(resources.getDrawable(R.mipmap.icon_half_together))
            binding?.imageTogetherState?.setImageDrawable(resources.getDrawable(R.mipmap.icon_full_together))
        } else {
            binding?.imageTogether?.setImageDrawable(resources.getDrawable(R.mipmap.icon_half_untogether))
            binding?.imageTogetherState?.setImageDrawable(resources.getDrawable(R.mipmap.icon_full_untogether))
        }
    }

    /**
     * Half screen (the video in a corner) while an ID card, a document, a signature or the copied
     * risk words show; full screen for the other steps and the AI report (null).
     */
    override fun layoutFor(step: BaseStep?) {
        // STEP_TYPE_SIGN_OFFLINE switches to full screen only from the half layout. Step types not
        // listed leave the current layout unchanged.
        when (step?.type) {
            null, BaseStep.STEP_TYPE_ANSWER, BaseStep.STEP_TYPE_FACE_CHECK, BaseStep.STEP_TYPE_PLAY_TEXT, BaseStep.STEP_TYPE_END, BaseStep.STEP_TYPE_VOICE_STATEMENT -> setFullScreenView()
            BaseStep.STEP_TYPE_SHOW_ID, BaseStep.STEP_TYPE_READ_FILE, BaseStep.STEP_TYPE_SIGN, BaseStep.STEP_TYPE_RISK_WORD, BaseStep.STEP_TYPE_SIGN_CONFIRM -> halfScreen()
            BaseStep.STEP_TYPE_SIGN_OFFLINE -> if (!screenIsFull) {
                setFullScreenView()
            }
        }
    }

    /**
     * Starts false before any layout call, so the first offline-sign step switches to full screen.
     */
    private var screenIsFull = false
    private fun setFullScreenView() {
        screenIsFull = true
        binding?.imageTogether?.visibility = View.GONE
        binding?.imageTogetherState?.visibility = View.VISIBLE

        // Fresh RelativeLayout params carry no alignment rules, so every view here is placed only
        // by its size and margins, replacing anything set in the layout XML.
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
        // Only the full layout sets rlContainer; halfScreen leaves it at whatever size it had.
        binding?.rlContainer?.layoutParams = paramsContainer
    }

    private fun halfScreen() {
        screenIsFull = false
        binding?.imageTogether?.visibility = View.VISIBLE
        binding?.imageTogetherState?.visibility = View.GONE

        // The corner video is 222x125 dp, and the location box behind it is 15 dp taller, 222x140
        // dp, so the caption area extends below the video.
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
        // The timer moves 165 dp from the start edge and keeps the same 24 dp top margin as the
        // full layout.
        paramsTime.marginStart = DisplayUtils.dp2px(this, 165F)
        paramsTime.apply {
            topMargin = DisplayUtils.dp2px(this@LocalRecordActivity, 24F)
        }
        binding?.showTime?.layoutParams = paramsTime

        binding?.txcloudVideoView?.layoutParams = paramsV
        binding?.rlLocation?.layoutParams = paramsV2
    }

    fun showTips() {
        // The empty middle argument leaves a single acknowledge button. The popup can be closed by
        // back or an outside touch, and it appears with no animation at the top.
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
    override fun negativeResponsePop(roleTypeName: String, noAnswer: String, retry: () -> Unit) {

        // The message quotes the role's answer and asks the agent to verify or end. Back and
        // outside touches are disabled, so the user must pick retry, which calls retry, or end
        // recording.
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
     * Each factory builds a new listener bound to this activity and the given popup on every call.
     */
    override fun streamRecordingClick(pop: StopRecordPop, msg: String): StopRecordPop.ViewClickListener = StreamRecordingDialogClickListener(this, pop, msg)
    override fun countDownTask(): TimerTask = CountDownTask(this)
    override fun exceptionClick(pop: StopRecordPop): StopRecordPop.ViewClickListener = ExceptionDialogClickListener(pop, this)
    override fun kickOffClick(pop: StopRecordPop): StopRecordPop.ViewClickListener = KickOffClickListener(pop, this)
    override fun groupDismissedClick(pop: StopRecordPop): StopRecordPop.ViewClickListener = GroupDismissedClickListener(pop, this)
    override fun problemClick(pop: StopRecordPop): StopRecordPop.ViewClickListener = ProblemClickListener(pop, this)
    override fun backTipsClick(pop: StopRecordPop): StopRecordPop.ViewClickListener = BackTipsClickListener(pop, this)
    override fun stopDialogClick(pop: StopRecordPop, msg: String): StopRecordPop.ViewClickListener = CreateDialogPopClickListener(pop, this, msg)

    override fun getViewBinding(): ActivityLocalRecordBinding {
        // requestWindowFeature only takes effect before content is added, so the binding must be
        // produced before its root becomes the content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        return ActivityLocalRecordBinding.inflate(layoutInflater)
    }

    override fun createViewModel(): LocalRecordViewModel {
        // Returns a new view model on each call; no instance is cached here.
        return LocalRecordViewModel()
    }

}
