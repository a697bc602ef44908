/*
 * Shows the detail of one recording task, identified by the drId and taskId extras, and loads it
 * through WaitingViewModel. From there the user can upload a locally saved video or start a new
 * recording. The getData observer feeds refreshView, which picks the video source and buttons from
 * isLastTask and status. It also feeds handleData, which flattens quality-check steps into header
 * and row entries for ReportAdapter. The upload button reads a path saved in
 * SharePreferencesHelper under "drId_video_path" plus drId, sends its second part through
 * OssService, and reports the result with finishUpload, whose observer clears the saved path. Any
 * MessageBean posted on EventBus reloads the detail.
 */
package com.meldara.record.room.activity

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.meldara.common.AppConfig
import com.meldara.common.oss.service.IOSSServiceCallBack
import com.meldara.common.oss.service.OssService
import com.meldara.common.oss.service.OssUtil
import com.meldara.common.oss.view.UIDisplayer
import com.meldara.common.utils.ClickCheck
import com.meldara.common.utils.DisplayUtils
import com.meldara.common.utils.NetworkUtil
import com.meldara.common.utils.SharePreferencesHelper
import com.meldara.common.utils.ToastUtils
import com.meldara.common.utils.log.LogUtil
import com.meldara.library_base.activity.BaseViewBindActivity
import com.meldara.record.R
import com.meldara.record.databinding.ActivityWaitingUploadBinding
import com.meldara.record.entity.MessageBean
import com.meldara.record.room.adapter.ReportAdapter
import com.meldara.record.room.entity.QcInfo
import com.meldara.record.room.entity.QualityEntity
import com.meldara.record.room.entity.RecordDetailEntity
import com.meldara.record.util.LottieAnimationUtils
import com.meldara.record.view.pop.StopRecordPop
import com.meldara.record.vm.WaitingViewModel
import com.meldara.room.task.SubsegmentResult
import com.meldara.xpopup.XPopup
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import xyz.doikki.videocontroller.StandardVideoController

class WaitingUploadActivity : BaseViewBindActivity<ActivityWaitingUploadBinding, WaitingViewModel>() {
    private lateinit var mAdapter: ReportAdapter
    /**
     * Read from the "drId" extra, 0 when absent; it keys the saved video path and is passed to
     * every page this screen opens.
     */
    private var mDrId: Int = 0
    private lateinit var productName: String
    /**
     * Starts from the "taskId" extra and is replaced by recording.taskId on each detail response,
     * so later reloads from onEvent ask for the task the server returned.
     */
    private var mTaskId: Int = 0
    private lateinit var mLottieAnima: LottieAnimationUtils
    /**
     * Shared with mAdapter: the same list is given to the constructor and to replaceData, and
     * handleData rebuilds it in place.
     */
    private val mQualityEntities = ArrayList<QualityEntity>()
    private var mRecordType: Int = 0
    /**
     * Copied from currTaskType on each detail response and forwarded as the "taskType" extra to
     * EnvironmentMonitorActivity.
     */
    private var mCurrTaskType = 0
    lateinit var bottomSheet: BottomSheetDialog
    private lateinit var ossService: OssService
    private lateinit var mUIDisplayer: UIDisplayer
    var isUploading = false
    /**
     * Set only from a non-null remoteTypeList; a size of one lets recording skip the selection
     * sheet.
     */
    lateinit var mRemoteTypeList: List<Int>


    /**
     * The order matters: initView creates mLottieAnima and ossService and registers with EventBus
     * before initData shows the animation, and initObserve attaches the observers before initData
     * sends the first detail request.
     */
    override fun initialize(savedInstanceState: Bundle?) {
        initView()
        initObserve()
        initData()
        setListener()
    }

    private fun initData() {
        mAdapter = ReportAdapter(mQualityEntities)
        mDrId = intent.getIntExtra("drId", 0)
        mTaskId = intent.getIntExtra("taskId", 0)
        // A missing extra gives the text "null" here rather than a null value, because toString is
        // called on the nullable string.
        productName=(intent.getStringExtra("productName") as String?).toString()
        mLottieAnima.show()
        // The response arrives through the getData observer set in initObserve, which dismisses
        // the animation; a message reaching toast dismisses it as well.
        viewModel?.getRecordingDetail(mDrId, mTaskId)
        binding?.rvQuestion?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding?.rvQuestion?.adapter = mAdapter
        val controller = StandardVideoController(this)
        controller.addDefaultControlComponent("双录详情", false)
        binding?.player!!.setVideoController(controller)
    }

    /**
     * An empty or null url shows the placeholder image, message and container and hides the
     * player; otherwise the url is given to the player and the placeholder views are hidden.
     */
    private fun startVideo(url: String?) {
        if (url.isNullOrEmpty()) {
            binding?.imageVideo?.visibility = View.VISIBLE
            binding?.tvMessage?.visibility = View.VISIBLE
            binding?.rlContainer?.visibility = View.VISIBLE
            binding?.player?.visibility = View.GONE
        } else {
            binding?.player?.setUrl(url)
            binding?.imageVideo?.visibility = View.GONE
            binding?.tvMessage?.visibility = View.GONE
            binding?.rlContainer?.visibility = GONE
        }
    }

    /**
     * Unregistering here matches the register call in initView; the player was usually already
     * released in onStop, so this release covers destruction without a prior stop.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        binding?.player?.release()
        super.onDestroy()
    }


    /**
     * Releasing on stop frees the player as soon as the screen is no longer visible, not only when
     * it is destroyed.
     */
    override fun onStop() {
        binding?.player?.release()
        super.onStop()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogUtil.d("onConfigurationChanged")
    }

    override fun getViewBinding() = ActivityWaitingUploadBinding.inflate(layoutInflater)

    override fun createViewModel(): WaitingViewModel {
        return WaitingViewModel()
    }

    /**
     * These base-class hooks are left empty, so those events have no effect on this screen.
     */
    override fun backPress(o: Any?) {}

    override fun showEmptyUI(isShow: Boolean?) {}

    override fun showError(isShow: String?) {}

    override fun showLoadingUI(isShow: Boolean?) {}

    override fun navigate(path: String?) {}

    private fun setListener() {
        binding?.titleBar?.setBtnBackClickListener {
            // The screen closes only when ClickCheck.isFastClick returns true, the same gate used
            // by most click handlers here.
            if (ClickCheck.isFastClick())
                finish()
        }
        binding?.titleBar?.setRightImageClickListener {
            var intent = Intent(this, HistoryActivity::class.java)
            intent.putExtra("drId", mDrId)
            startActivity(intent)
        }
        binding?.rlResult?.setOnClickListener {
            if (ClickCheck.isFastClick()) {
                var intent = Intent(this, QualityReportActivity::class.java)
                intent.putExtra("drId", mDrId)
                intent.putExtra("productName",productName)
                intent.putExtra("taskId", mTaskId)
                startActivity(intent)
            }
        }
        binding?.tvUpload?.setOnClickListener {
            if (ClickCheck.isFastClick()) {
                // A second tap during an upload is ignored so two uploads of the same file cannot
                // run at once.
                if (isUploading) {
                    return@setOnClickListener
                }
                if (NetworkUtil.isAvailable(this)) {
                    // Reads the path saved for this drId; an empty result means no local video is
                    // recorded for it, and only a toast is shown.
                    val videoPath =
                        SharePreferencesHelper.getInstance(this).getString("drId_video_path$mDrId")
                    if (videoPath.isNotEmpty()) {
                        binding?.tvUpload?.text = resources.getString(R.string.c00159)
                        isUploading = true
                        // Splits the stored value at each "room": for "A" + "room" + "B", split[0]
                        // is "A" and is later sent to finishUpload, while split[1] is "B" and is
                        // the path given to the uploader.
                        val split = videoPath.split(Regex("room")).toTypedArray()
                        ossService.uploadVideo(split[1], object : IOSSServiceCallBack {
                            override fun progress(progress: Int) {
                                // isUploading is set before the upload starts and again here. It is
                                // cleared on a non-zero result, in the finishUpload observer, or
                                // in toast() when the message contains "upload".
                                isUploading = true
                            }

                            override fun callBack(code: Int, msg: String) {
                                if (code == 0) {
                                    // On success msg is appended to the OSS host: a msg of
                                    // "v/1.mp4" gives AppConfig.OSS_HOST + "/v/1.mp4"; the
                                    // finishUpload observer then clears isUploading and the saved
                                    // path.
                                    viewModel?.finishUpload(split[0], AppConfig.OSS_HOST + "/" + msg)
                                }else{
                                    isUploading=false
                                    LogUtil.d("upload failed code $code msg $msg")
                                    // UI changes are posted with runOnUiThread, so the failure
                                    // path does not depend on the thread the callback runs on.
                                    runOnUiThread {
                                        binding?.tvUpload?.text = resources.getString(R.string.c00130)
                                        ToastUtils.showToast(this@WaitingUploadActivity, msg)
                                    }
                                }
                            }
                        })
                    } else {
                        ToastUtils.showToast(this, "视频文件不存在了")
                    }
                } else {
                    ToastUtils.showToast(this, resources.getString(R.string.c00157))
                }
            }
        }
        binding?.tvRecord?.setOnClickListener {
            // Recording starts only when the button shows one of three labels, two of which
            // refreshView sets for status 3 and 4.
            val tvText = binding?.tvRecord?.text.toString()
            if (tvText == getString(R.string.c0077) || tvText == getString(R.string.c00170) || tvText == getString(R.string.c0084)) {
                // While the upload button is visible, showTips asks for confirmation before any
                // recording choice is offered.
                if (binding?.tvUpload?.visibility == View.VISIBLE){
                    showTips()
                    return@setOnClickListener
                }else{
                    // The isInitialized check covers the case where no response has carried a
                    // remoteTypeList; with exactly one type the selection sheet is skipped.
                    if (::mRemoteTypeList.isInitialized && mRemoteTypeList.size == 1) {
                        toEnvironmentPage(mRemoteTypeList[0])
                    } else {
                        showSelectRecord(this)
                    }
                }
            }
        }
    }

    /**
     * Shows a confirmation popup that back press and outside touches cannot dismiss; rId 1 only
     * closes it, and any other id closes it and continues to the same recording choice as the
     * record button.
     */
    private fun showTips() {
        val stopRecordPop= StopRecordPop(this,resources.getString(R.string.c00165),resources.getString(R.string.c00136),resources.getString(R.string.c00166))
        stopRecordPop.setClick(object :StopRecordPop.ViewClickListener{
            override fun onClick(rId: Int) {
                if (rId==1){
                    stopRecordPop.dismiss()
                }else{
                    stopRecordPop.dismiss()
                    if (mRemoteTypeList.size == 1) {
                        toEnvironmentPage(mRemoteTypeList[0])
                    } else {
                        showSelectRecord(this@WaitingUploadActivity)
                    }
                }
            }
        })
        XPopup.Builder(this).isDestroyOnDismiss(true).dismissOnBackPressed(false)
            .dismissOnTouchOutside(false).popupWidth(DisplayUtils.dp2px(this,300f))
            .shadowBgColor(resources.getColor(R.color.color_70_282A35))
            .asCustom(stopRecordPop).show()
    }
    /**
     * Types 1 and 2 open EnvironmentMonitorActivity with the same extras and record_type equal to
     * the type; any other value opens nothing.
     */
    internal fun toEnvironmentPage(type: Int) {
        if (type == 1) {
            val intent = Intent(this, EnvironmentMonitorActivity::class.java)
            intent.putExtra("record_type", 1)
            intent.putExtra("taskType", mCurrTaskType)
            intent.putExtra("productName",productName)
            intent.putExtra("drId", mDrId)
            startActivity(intent)
        } else if (type == 2) {
            val intent = Intent(this, EnvironmentMonitorActivity::class.java)
            intent.putExtra("record_type", 2)
            intent.putExtra("taskType", mCurrTaskType)
            intent.putExtra("productName",productName)
            intent.putExtra("drId", mDrId)
            startActivity(intent)
        }
    }
    /**
     * Creates a new sheet on every call and keeps it in bottomSheet so its click handlers can
     * dismiss it; the first option sends record_type 2 and the second record_type 1, with the same
     * drId, productName and taskType extras as toEnvironmentPage.
     */
    internal fun showSelectRecord(context: Context) {
        bottomSheet = BottomSheetDialog(context, R.style.BottomSheetDialog)
        bottomSheet.setCancelable(true)
        val view = LayoutInflater.from(context).inflate(
            R.layout.dialog_layout,
            null
        )
        bottomSheet.setContentView(view)
        val tvRemoteRecord = view.findViewById<TextView>(R.id.tv_male)
        val tvLocalRecord = view.findViewById<TextView>(R.id.tv_female)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        tvRemoteRecord.text = resources.getString(R.string.c0010)
        tvLocalRecord.text = resources.getString(R.string.c0011)
        tvRemoteRecord.setOnClickListener {
            if (ClickCheck.isFastClick()) {
                val intent = Intent(this, EnvironmentMonitorActivity::class.java)
                intent.putExtra("record_type", 2)
                intent.putExtra("productName",productName)
                intent.putExtra("drId", mDrId)
                intent.putExtra("taskType", mCurrTaskType)
                bottomSheet.dismiss()
                startActivity(intent)
            }
        }
        tvLocalRecord.setOnClickListener {
            if (ClickCheck.isFastClick()) {
                val intent = Intent(this, EnvironmentMonitorActivity::class.java)
                intent.putExtra("record_type", 1)
                intent.putExtra("drId", mDrId)
                intent.putExtra("productName",productName)
                intent.putExtra("taskType", mCurrTaskType)
                startActivity(intent)
                bottomSheet.dismiss()
            }
        }
        tvCancel.setOnClickListener {
            if (ClickCheck.isFastClick()) {
                bottomSheet.dismiss()
            }
        }
        bottomSheet.show()
    }

    private fun initObserve() {
        viewModel?.getData()?.observe(this) { t ->
            if (t.data.remoteTypeList != null) {
                mRemoteTypeList = t.data.remoteTypeList
            }
            mLottieAnima.dismiss()
            val qcInfoList = t.data.qcInfoList
            mRecordType = t.data.recording.remoteType
            // mTaskId and mCurrTaskType are updated before refreshView so that pages opened
            // afterwards get the values from this response.
            mTaskId = t.data.recording.taskId
            mCurrTaskType = t.data.currTaskType
            refreshView(t)
            handleData(qcInfoList)
        }
        viewModel?.finishUpload?.observe(this) { t ->
            isUploading=false
            if (t.data.refreshType==1){
                // This activity is itself subscribed to MessageBean, so the post also reaches
                // onEvent here and reloads the detail, along with any other registered subscriber.
                EventBus.getDefault().post(MessageBean(1,"双录单状态已变化，请刷新重试"))
            }
            // Removing the saved path means a later detail response with status 1 shows the
            // missing-video message instead of a local file.
            SharePreferencesHelper.getInstance(this).removeForKey("drId_video_path$mDrId")
            binding?.tvUpload?.text = resources.getString(R.string.c00160)
            binding?.tvUpload?.visibility = GONE
            binding?.tvRecord?.visibility = GONE
        }
    }

    private fun refreshView(recordDetailEntity: RecordDetailEntity) {
        // The issue row and the comment block are only ever made visible here, never hidden, so a
        // later response with no issues leaves them as they were.
        if (recordDetailEntity.data.recording.qcIssueCnt != 0) {
            binding?.llProblem?.visibility = View.VISIBLE
            binding?.tvProblem?.text =
                resources.getString(R.string.c0078, recordDetailEntity.data.recording.qcIssueCnt)
        }
        if (recordDetailEntity.data.qcOperComment.isNullOrEmpty().not()) {
            binding?.llContainer?.visibility = View.VISIBLE
            binding?.tvSupplementaryInstruction?.text = recordDetailEntity.data.qcOperComment
        }
        setState(recordDetailEntity.data.recording.status)
        LogUtil.d("recordDetailEntity.data.isLastTask " + recordDetailEntity.data.isLastTask)
        // Only the last task decides the video and buttons from status; other tasks show the
        // placeholder with both buttons hidden.
        if (recordDetailEntity.data.isLastTask == 1) {
            when (recordDetailEntity.data.recording.status) {
                1 -> {
                    val path =
                        SharePreferencesHelper.getInstance(this).getString("drId_video_path$mDrId")
                    LogUtil.d("path===== $path")
                    if (path.isNotEmpty()) {
                        val split = path.split("room")
                        if (split.size == 2) {
                            startVideo("file://${split[1]}")
                        } else {
                            startVideo(null)
                            binding?.tvMessage?.text = resources.getString(R.string.c00176)
                        }
                    } else {
                        binding?.tvMessage?.text = resources.getString(R.string.c00176)
                        startVideo(null)
                    }
                    // The failure icon is set in every status-1 case but is only seen when
                    // startVideo has hidden the player.
                    binding?.imageVideo?.setImageDrawable(resources.getDrawable(R.mipmap.icon_video_fail))
                    binding?.tvUpload?.visibility = View.VISIBLE
                    binding?.tvRecord?.visibility = View.VISIBLE
                }
                3, 4 -> {
                    // Statuses 3 and 4 play the server videoPath when present and offer recording
                    // again, with a label that differs between the two.
                    if (recordDetailEntity.data.videoPath.isNotEmpty()) {
                        startVideo(recordDetailEntity.data.videoPath)
                    }
                    binding?.tvRecord?.background = resources.getDrawable(R.drawable.bg_next_6)
                    binding?.tvRecord?.setTextColor(resources.getColor(R.color.color_white))
                    binding?.tvRecord?.text =
                        resources.getString(if (recordDetailEntity.data.recording.status == 3) R.string.c00170 else R.string.c0084)
                    binding?.tvRecord?.visibility = View.VISIBLE
                    binding?.tvUpload?.visibility = GONE
                }
                else -> {
                    startVideo(null)
                    binding?.tvRecord?.visibility = GONE
                    binding?.tvUpload?.visibility = GONE
                }
            }
        } else {
            binding?.tvRecord?.visibility = GONE
            binding?.tvUpload?.visibility = GONE
            binding?.rlContainer?.visibility = View.VISIBLE
            binding?.imageVideo?.visibility = View.VISIBLE
            binding?.tvMessage?.visibility = View.VISIBLE
            LogUtil.d("isLastTask-----")
            binding?.player?.visibility = View.GONE
        }
    }

    /**
     * Statuses 0 to 5 each get their own label; any other value, including negatives, falls to the
     * final label.
     */
    private fun setState(status: Int) {
        LogUtil.d("status $status")
        when (status) {
            0 -> {
                binding?.tvState?.text = "待录制"
            }
            1 -> {
                binding?.tvState?.text = "待上传"
            }
            2 -> {
                binding?.tvState?.text = "质检中"
            }
            3 -> {
                binding?.tvState?.text = "驳回重录"
            }
            4 -> {
                binding?.tvState?.text = "驳回补录"
            }
            5 -> {
                binding?.tvState?.text = "已完成"
            }
            else ->{
                binding?.tvState?.text = "已通过"
            }
        }
    }

    private fun handleData(data: java.util.ArrayList<QcInfo>) {
        // An empty list leaves the previous entries in place, so an empty response does not clear
        // what is already shown.
        if (data.isNotEmpty()) {
            mQualityEntities.clear()
        }
        // Each QcInfo adds one header and one row per procList item: two steps with three and one
        // sub-steps give 2 + 4 = 6 entries, and a header with mainProcIdx 2 and name X reads
        // "2、X".
        for (index in 0 until data.size) {
            // Item type 0 is the main step header, 1 is a sub-step row
            mQualityEntities.add(
                QualityEntity(
                    0,
                    SubsegmentResult(
                        data[index].loopIdx,
                        data[index].mainProcId,
                        "${data[index].mainProcIdx}、${data[index].mainProcName}",
                        false,
                        ""
                    )
                )
            )
            for (indexIn in data[index].procList.indices) {
                mQualityEntities.add(
                    QualityEntity(
                        1,
                        SubsegmentResult(
                            data[index].loopIdx,
                            data[index].procList[indexIn].procId,
                            data[index].procList[indexIn].procName,
                            data[index].procList[indexIn].status,
                            data[index].procList[indexIn].errMsg
                        )
                    )
                )
            }
        }
        mAdapter.replaceData(mQualityEntities)
        // The list and line are hidden while there are no entries and shown again once there are.
        if (mQualityEntities.isEmpty()) {
            binding?.rvQuestion?.visibility = GONE
            binding?.viewLine?.visibility = View.GONE
        } else {
            binding?.rvQuestion?.visibility = View.VISIBLE
            binding?.viewLine?.visibility = View.VISIBLE
        }
    }

    private fun initView() {
        EventBus.getDefault().register(this)
        mLottieAnima = LottieAnimationUtils(this)
        binding?.titleBar?.setRightImage(R.mipmap.icon_history)
        binding?.titleBar?.titleText?.text = resources.getString(R.string.c00103)
        // ossService must exist before any upload tap, so it is built here, before setListener
        // wires the upload button.
        ossService = OssUtil().getOss(applicationContext)
    }

    /**
     * Runs on the main thread for any MessageBean, including the one posted by the finishUpload
     * observer, and repeats the detail request with the current mDrId and mTaskId.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: MessageBean) {
        LogUtil.d("onEvent ================")
        viewModel?.getRecordingDetail(mDrId, mTaskId)
    }

    /**
     * Content containing "upload" is treated as an upload error: the button label is reset and
     * isUploading cleared. The word is removed before display, so "upload failed" shows as "
     * failed", and null content skips the reset.
     */
    override fun toast(content: String?) {
        if (content!=null&&content.contains("upload")){
            binding?.tvUpload?.text = resources.getString(R.string.c00130)
            isUploading=false
        }
        mLottieAnima.dismiss()
        ToastUtils.showToast(this, content?.replace("upload",""))
    }

}
