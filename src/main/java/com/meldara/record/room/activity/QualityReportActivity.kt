/*
 * Shows the AI quality-check report for one recording, identified by the drId and taskId intent
 * extras, and lets the user re-record or upload the stored video. `initialize` builds the views,
 * reads the extras, asks the view model for QC info, and then attaches observers. Each `getData`
 * result is flattened into header and detail rows for `ReportAdapter`, and it also sets the
 * pass/fail banner and the button states. Uploading reads a local path saved under
 * "drId_video_path" + drId, sends it through `OssService`, and reports the result to the view
 * model's `finishUpload`. Any `MessageBean` event reloads the report.
 */
package com.meldara.record.room.activity

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.meldara.common.AppConfig
import com.meldara.common.oss.service.IOSSServiceCallBack
import com.meldara.common.oss.service.OssService
import com.meldara.common.oss.service.OssUtil
import com.meldara.common.oss.view.UIDisplayer
import com.meldara.common.utils.ClickCheck
import com.meldara.common.utils.DisplayUtils
import com.meldara.common.utils.SharePreferencesHelper
import com.meldara.common.utils.ToastUtils
import com.meldara.common.utils.log.LogUtil
import com.meldara.library_base.activity.BaseViewBindActivity
import com.meldara.record.R
import com.meldara.record.databinding.ActivityQualityReportBinding
import com.meldara.record.entity.MessageBean
import com.meldara.record.room.adapter.ReportAdapter
import com.meldara.record.room.entity.QcInfo
import com.meldara.record.room.entity.QualityEntity
import com.meldara.record.room.entity.RecordDetail
import com.meldara.record.room.entity.RecordDetailEntity
import com.meldara.record.util.LottieAnimationUtils
import com.meldara.record.view.pop.StopRecordPop
import com.meldara.record.vm.QualityReportViewModel
import com.meldara.room.task.SubsegmentResult
import com.meldara.xpopup.XPopup
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The binding and viewModel come from the base class through `getViewBinding` and
 * `createViewModel`, and this class reaches both only through safe calls.
 */
class QualityReportActivity : BaseViewBindActivity<ActivityQualityReportBinding, QualityReportViewModel>() {
    /**
     * This same list instance is handed to `ReportAdapter` in `initView`, and `handleData` later
     * clears and refills it, so the activity and the adapter share it.
     */
    private val mQualityEntities = ArrayList<QualityEntity>()
    private lateinit var mAdapter: ReportAdapter
    /**
     * Read from the record_type extra and defaults to 0 when the extra is absent.
     */
    private var mRecordType = 0 // 双录单类型
    private lateinit var mLottieAnima: LottieAnimationUtils
    private var mUIDisplayer: UIDisplayer? = null
    private var mDrId = 0
    private var mTaskId = 0
    /**
     * Replaced by each `getData` response whose remoteTypeList is non-null. Its size decides
     * whether re-recording goes straight to one type or opens the bottom-sheet chooser.
     */
    lateinit var mRemoteTypeList: List<Int>
    private var mRoomId = 0
    private lateinit var ossService: OssService
    /**
     * Comes from the server response rather than the intent, and is forwarded as the taskType
     * extra when opening `EnvironmentMonitorActivity`.
     */
    private var currTaskType = 0
    private var mTaskType = 0
    private lateinit var productName: String
    /**
     * Blocks repeated upload clicks while a transfer is in flight.
     */
    var isUploading: Boolean = false
    lateinit var bottomSheet: BottomSheetDialog

    /**
     * `initView` must run first, because `initData` shows the `mLottieAnima` that `initView`
     * creates. The observers are attached after the request is issued; a LiveData observer still
     * gets the latest value set before it was attached once the activity is active.
     */
    override fun initialize(isSaveInstanceState: Bundle?) {
        initView()
        initData()
        setListener()
        initObserver()
    }

    private fun initObserver() {
        // Removing the saved path means a later upload click finds an empty path and only shows
        // the missing-file toast. A refreshType of 1 posts a `MessageBean`, which this activity's
        // own `onEvent` also receives, so the report reloads.
        viewModel?.finishUpload?.observe(this) {
            SharePreferencesHelper.getInstance(this).removeForKey("drId_video_path" + mDrId)
            if (it.data.refreshType ==1){
                EventBus.getDefault().post(MessageBean(1, "双录单状态已变化，请刷新重试"))
            }
            isUploading = false
            ToastUtils.showToast(this, "上传成功")
            mLottieAnima.dismiss()
            binding?.uploadVideo?.visibility = View.GONE
            binding?.recordAgain?.visibility = View.GONE
        }
        // Handles each QC info response: it stops the loading animation, then rebuilds the list,
        // the banner and the buttons from the same response.
        viewModel?.getData()?.observe(this) {
            mLottieAnima.dismiss()
            if (it.data.remoteTypeList != null){
                mRemoteTypeList = it.data.remoteTypeList
            }

            val qcInfoList = it.data?.qcInfoList
            // The non-null assertion throws if the response data or currTaskType is null.
            // `handleData`, `refreshBgView` and `handleButton` then run in that order on the same
            // response.
            currTaskType = it?.data?.currTaskType!!
            handleData(qcInfoList)
            refreshBgView(it)
            handleButton(it.data)

        }
    }

    /**
     * Buttons only appear when isLastTask is 1; for any other value both are hidden. Status 0, 3
     * and 4 show only recordAgain with white text on bg_next_6. Status 3 and 4 also replace its
     * text with their own string resource, status 1 shows both buttons, and status 2 or any other
     * value hides both.
     */
    private fun handleButton(data: RecordDetail) {
        val status = data.recording.status
        val lastTask = data.isLastTask
        if (lastTask==1){
            if (status==0){
                binding?.recordAgain?.visibility = View.VISIBLE
                binding?.recordAgain?.background = resources.getDrawable(R.drawable.bg_next_6)
                binding?.recordAgain?.setTextColor(resources.getColor(R.color.color_white))
                binding?.uploadVideo?.visibility = View.GONE
            } else if (status==1){
                // Status 1 is the only branch that makes uploadVideo visible. The recordAgain
                // click handler checks that visibility to decide whether to show the confirmation
                // popup first.
                binding?.recordAgain?.visibility = View.VISIBLE
                binding?.uploadVideo?.visibility = View.VISIBLE
            }else if (status==2){
                binding?.recordAgain?.visibility = View.GONE
                binding?.uploadVideo?.visibility = View.GONE
            }else if (status==3){
                binding?.recordAgain?.visibility = View.VISIBLE
                binding?.recordAgain?.text = resources.getString(R.string.c00170)
                binding?.recordAgain?.setTextColor(resources.getColor(R.color.color_white))
                binding?.recordAgain?.background = resources.getDrawable(R.drawable.bg_next_6)
                binding?.uploadVideo?.visibility = View.GONE
            }else if (status==4){
                binding?.recordAgain?.visibility = View.VISIBLE
                binding?.recordAgain?.background = resources.getDrawable(R.drawable.bg_next_6)
                binding?.recordAgain?.setTextColor(resources.getColor(R.color.color_white))
                binding?.recordAgain?.text = resources.getString(R.string.c0084)
                binding?.uploadVideo?.visibility = View.GONE
            }else{
                binding?.recordAgain?.visibility = View.GONE
                binding?.uploadVideo?.visibility = View.GONE
            }
        }else{
            binding?.recordAgain?.visibility = View.GONE
            binding?.uploadVideo?.visibility = View.GONE
        }
    }

    /**
     * Produces one type-0 header row per `QcInfo`, titled mainProcIdx + "、" + mainProcName with
     * status false and an empty message. Each header is followed by one type-1 row per procList
     * entry, carrying its own status and errMsg. For example, two `QcInfo` with 3 and 2 procs give
     * 2 + 5 = 7 rows. A null list leaves the adapter empty.
     */
    private fun handleData(data: ArrayList<QcInfo>?) {
        // 数据处理
        mQualityEntities.clear()
        if (data == null) {
            mAdapter.replaceData(mQualityEntities)
            return
        }
        for (i in data.indices) {
            mQualityEntities.add(
                QualityEntity(
                    0, SubsegmentResult(
                        data[i].loopIdx, data[i].mainProcId,
                        data[i].mainProcIdx.toString() + "、" + data[i].mainProcName, false, ""
                    )
                )
            )
            for (j in data[i].procList.indices) {
                val result = SubsegmentResult(
                    data[i].loopIdx,
                    data[i].procList[j].procId,
                    data[i].procList[j].procName,
                    data[i].procList[j].status,
                    data[i].procList[j].errMsg
                )
                mQualityEntities.add(QualityEntity(1, result))
            }
        }
        mAdapter.replaceData(mQualityEntities)
    }

    private fun setListener() {
        // Three outcomes: if the upload button is visible, confirm first via `showTips`. With
        // exactly one remote type, go straight to that page. Otherwise let the user pick in the
        // bottom sheet.
        binding?.recordAgain?.setOnClickListener {
            LogUtil.d("uploadVideo")
            // The handler body runs only when `ClickCheck.isFastClick` returns true; the same
            // guard wraps every click handler here.
            if (ClickCheck.isFastClick()) {
                val visible = binding?.uploadVideo?.visibility == View.VISIBLE
                if (visible){
                    showTips()
                }else if(mRemoteTypeList.size==1){
                    toEnvironmentPage(mRemoteTypeList[0])
                }else{
                    showSelectRecord(this)
                }
            }
        }
        binding?.titleBar?.setBtnBackClickListener {
            if (ClickCheck.isFastClick()) {
                finish()
            }
        }
        binding?.uploadVideo?.setOnClickListener {
            // isUploading turns true when the upload starts. It turns false on a failed callback,
            // on the finishUpload result, or on a toast containing "upload".
            if (ClickCheck.isFastClick() && !isUploading) {
                // This is the same key that the `finishUpload` observer removes, so a path exists
                // only until one upload has been confirmed.
                val path = SharePreferencesHelper.getInstance(this).getString("drId_video_path" + mDrId)
                if (path.isEmpty()) {
                    ToastUtils.showToast(this, "视频文件不存在了")
                    return@setOnClickListener
                }
                mLottieAnima.show()
                binding?.uploadVideo?.text = resources.getString(R.string.c00159)
                isUploading = true
                // The stored path is split on every "room"; parts[1] is the text between the first
                // and second occurrence and becomes the upload key, while parts[0] goes to
                // finishUpload. For example, "/data/room/a.mp4" gives "/data/" and "/a.mp4". A
                // path with no "room" has no parts[1] and throws here.
                val parts = path.split("room")
                // On code 0, msg is appended to `AppConfig.OSS_HOST` after a "/" to form the file
                // address. For example, msg "v/1.mp4" becomes OSS_HOST + "/v/1.mp4", which is
                // passed with parts[0] to the view model. Any other code re-enables the button and
                // stops the animation.
                ossService.uploadVideo(parts[1], object : IOSSServiceCallBack {
                    override fun callBack(code: Int, msg: String) {
                        if (code == 0) {
                            binding?.uploadVideo?.text = "上传成功"
                            viewModel?.finishUpload(parts[0], AppConfig.OSS_HOST + "/" + msg)
                        } else {
                            binding?.uploadVideo?.text = "重新上传"
                            isUploading = false
                            mLottieAnima.dismiss()
                        }
                    }

                    // Each progress report rewrites the button text and sets isUploading again, so
                    // a click arriving mid-transfer stays blocked.
                    override fun progress(value: Int) {
                        binding?.uploadVideo?.text = "上传中"
                        isUploading = true
                    }
                })
            }
        }
    }
    /**
     * A new `BottomSheetDialog` is built on every call and replaces the bottomSheet field. tv_male
     * starts record_type 2 and tv_female starts record_type 1. Both pass drId, productName and
     * currTaskType, but the first dismisses the sheet before starting the activity and the second
     * after.
     */
    internal fun showSelectRecord(context: Context) {
        bottomSheet = BottomSheetDialog(context, R.style.BottomSheetDialog)
        bottomSheet.setCancelable(true)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null)
        bottomSheet.setContentView(view)
        val tvRemoteRecord = view.findViewById<TextView>(R.id.tv_male)
        val tvLocalRecord = view.findViewById<TextView>(R.id.tv_female)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        tvRemoteRecord.text = resources.getString(R.string.c0010)
        tvLocalRecord.text = resources.getString(R.string.c0011)
        tvRemoteRecord.setOnClickListener {
            if (ClickCheck.isFastClick()) {
                val intent = Intent(this@QualityReportActivity, EnvironmentMonitorActivity::class.java)
                intent.putExtra("record_type", 2)
                intent.putExtra("productName", productName)
                intent.putExtra("drId", mDrId)
                intent.putExtra("taskType", currTaskType)
                bottomSheet.dismiss()
                startActivity(intent)
            }
        }
        tvLocalRecord.setOnClickListener {
            if (ClickCheck.isFastClick()) {
                val intent = Intent(this@QualityReportActivity, EnvironmentMonitorActivity::class.java)
                intent.putExtra("record_type", 1)
                intent.putExtra("drId", mDrId)
                intent.putExtra("productName", productName)
                intent.putExtra("taskType", currTaskType)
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
    /**
     * Only type 1 and type 2 start `EnvironmentMonitorActivity`; any other value in
     * `mRemoteTypeList` makes this call do nothing.
     */
    internal fun toEnvironmentPage(type: Int) {
        if (type == 1) {
            val intent = Intent(this@QualityReportActivity, EnvironmentMonitorActivity::class.java)
            intent.putExtra("record_type", 1)
            intent.putExtra("taskType", currTaskType)
            intent.putExtra("productName", productName)
            intent.putExtra("drId", mDrId)
            startActivity(intent)
        } else if (type == 2) {
            val intent = Intent(this@QualityReportActivity, EnvironmentMonitorActivity::class.java)
            intent.putExtra("record_type", 2)
            intent.putExtra("taskType", currTaskType)
            intent.putExtra("productName", productName)
            intent.putExtra("drId", mDrId)
            startActivity(intent)
        }
    }
    /**
     * The popup ignores the back key and outside touches, so it closes only through its own
     * buttons. An rId of 1 just closes it; any other id closes it and continues into the same type
     * choice that recordAgain makes.
     */
    private fun showTips() {
        val stopRecordPop = StopRecordPop(this, resources.getString(R.string.c00165), resources.getString(R.string.c00136), resources.getString(R.string.c00166))
        stopRecordPop.setClick(object : StopRecordPop.ViewClickListener {
            override fun onClick(rId: Int) {
                if (rId == 1) {
                    stopRecordPop.dismiss()
                } else {
                    stopRecordPop.dismiss()
                    if (mRemoteTypeList.size==1){
                        toEnvironmentPage(mRemoteTypeList[0])
                    }else{
                        showSelectRecord(this@QualityReportActivity)
                    }
                }
            }
        })
        XPopup.Builder(this).isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .popupWidth(DisplayUtils.dp2px(this, 300f))
                .shadowBgColor(resources.getColor(R.color.color_70_282A35))
                .asCustom(stopRecordPop)
                .show()
    }

    /**
     * Registers with EventBus here, matched by the unregister in `onDestroy`. The adapter is bound
     * to `mQualityEntities` before any data arrives.
     */
    private fun initView() {
        EventBus.getDefault().register(this)
        binding?.titleBar?.titleText?.text = resources.getString(R.string.c0072)
        mLottieAnima = LottieAnimationUtils(this)
        binding?.rvQuality?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mAdapter = ReportAdapter(mQualityEntities)
        binding?.rvQuality?.adapter = mAdapter
        // Uses the application context, so the `OssService` does not hold this activity's context.
        ossService = OssUtil().getOss(this.applicationContext)
    }

    /**
     * Every numeric extra defaults to 0 when missing.
     */
    private fun initData() {
        mRecordType = intent.getIntExtra("record_type", 0)
        mDrId = intent.getIntExtra("drId", 0)
        mTaskId = intent.getIntExtra("taskId", 0)
        mTaskType = intent.getIntExtra("taskType", 0)
        mRoomId = intent.getIntExtra("roomId", 0)
        // A missing productName extra becomes the text "null", because Kotlin's toString on a null
        // value returns "null".
        productName = (intent.getStringExtra("productName") as String?).toString()
        // The animation shown here is dismissed by the `getData` observer or by `toast`.
        mLottieAnima.show()
        viewModel?.getAIQCInfo(mDrId, mTaskId)
    }
    /**
     * With no issues it shows the pass text, colours and icons and hides the issue count.
     * Otherwise the icon depends on issues divided by checked procedures, computed as a float. For
     * example, 3 of 4 gives 0.75, above 0.6, so icon_fail_all is used; 2 of 5 gives 0.4, so
     * icon_fail_6 is used. A non-positive ratio leaves the state icon unchanged.
     */
    private fun refreshBgView(recordDetailEntity: RecordDetailEntity) {
        // 刷新bg
        binding?.tvError?.text = resources.getString(R.string.c0078, recordDetailEntity.data.recording.qcIssueCnt)
        if (recordDetailEntity.data.recording.qcIssueCnt == 0) {
            binding?.tvResult?.text = resources.getString(R.string.c0074)
            binding?.tvResult?.setTextColor(ColorStateList.valueOf(resources.getColor(R.color.color_0FC58F)))
            binding?.imageState?.setImageDrawable(getDrawable(R.mipmap.icon_pass))
            binding?.bgState?.setImageDrawable(getDrawable(R.mipmap.bg_sucess))
            binding?.tvError?.visibility = View.GONE
        } else {
            binding?.tvError?.visibility = View.VISIBLE
            binding?.tvResult?.setTextColor(ColorStateList.valueOf(resources.getColor(R.color.color_F05A4B)))
            binding?.tvResult?.text = resources.getString(R.string.c0079)
            binding?.bgState?.setImageDrawable(getDrawable(R.mipmap.bg_fail))
            val fail = (recordDetailEntity.data.recording.qcIssueCnt.toFloat()) / (recordDetailEntity.data.recording.qcProcCnt)
            if (fail > 0.6) {
                binding?.imageState?.setImageDrawable(getDrawable(R.mipmap.icon_fail_all))
            } else if (fail > 0) {
                binding?.imageState?.setImageDrawable(getDrawable(R.mipmap.icon_fail_6))
            }
        }
    }

    /**
     * Delivered on the main thread; every `MessageBean`, including the one this activity posts
     * after upload, re-requests the QC info with the current drId and taskId.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: MessageBean) {
        LogUtil.d("onEvent ================")
        viewModel?.getAIQCInfo(mDrId, mTaskId)
    }

    /**
     * Any message containing "upload" puts the upload button back into retry state and clears
     * isUploading. Every call stops the loading animation before showing the toast.
     */
    override fun toast(content: String?) {
        if (content != null && content.contains("upload")){
            binding?.uploadVideo?.text = "重新上传"
            isUploading = false
        }
        mLottieAnima.dismiss()
        ToastUtils.showToast(this, content)
    }

    /**
     * This override and the four after it have empty bodies in this activity.
     */
    override fun showError(error: String?) {

    }

    override fun showEmptyUI(isShowEmpty: Boolean?) {
    }

    override fun navigate(pathClass: String?) {
    }

    override fun backPress(pass: Any?) {
    }

    override fun showLoadingUI(isShowLoading: Boolean?) {
    }

    /**
     * Unregisters before the base teardown, pairing with the register in `initView`.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun getViewBinding(): ActivityQualityReportBinding {
        return ActivityQualityReportBinding.inflate(layoutInflater)
    }

    override fun createViewModel(): QualityReportViewModel {
        return QualityReportViewModel()
    }
}
