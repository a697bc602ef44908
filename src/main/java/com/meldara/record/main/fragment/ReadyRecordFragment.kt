/*
 * Shows a paged list of records and routes taps on a record either to a detail screen or into a
 * recording-environment screen, choosing local or remote mode from the record's status. The flow
 * starts in initialize, which registers for EventBus events, builds the adapter and sends the
 * first page request from initData, and only then wires the listeners in setListener, since those
 * listeners need taskAdapter to exist. Every list request goes through viewModel.getDRecordList
 * with a fixed status of 1 and a page size of 10, and replies arrive through the recordInfo
 * observer. The observer, showError, refresh, load-more and onEvent all share mPageNo and mData,
 * moving the page number back when a page brings nothing.
 */
package com.meldara.record.main.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.meldara.common.oss.view.UIDisplayer
import com.meldara.common.Const
import com.meldara.common.utils.ClickCheck
import com.meldara.common.utils.DisplayUtils
import com.meldara.common.utils.NetworkUtil
import com.meldara.common.utils.ToastUtils
import com.meldara.common.utils.log.LogUtil
import com.meldara.library_base.fragment.BaseViewBindFragment
import com.meldara.record.R
import com.meldara.record.databinding.FragmentTaskBinding
import com.meldara.record.entity.MessageBean
import com.meldara.record.main.activity.RecordDetailActivity
import com.meldara.record.main.adapter.RecordTaskAdapter
import com.meldara.record.room.activity.EnvironmentMonitorActivity
import com.meldara.record.room.entity.DrInf
import com.meldara.record.room.entity.DrInfEntity
import com.meldara.record.util.LottieAnimationUtils
import com.meldara.record.view.pop.StopRecordPop
import com.meldara.record.vm.RecordTaskViewModel
import com.meldara.xpopup.XPopup
import com.google.android.material.bottomsheet.BottomSheetDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ReadyRecordFragment : BaseViewBindFragment<FragmentTaskBinding, RecordTaskViewModel>() {

    companion object {
        fun newInstance() = ReadyRecordFragment().apply {
            arguments = Bundle()
        }
    }

    /**
     * Status filter passed on every list request; nothing in the fragment changes it from 1.
     */
    private var mStatus: Int = 1
    private var mPageSize: Int = 1
    /**
     * Page currently shown or requested, starting at 1; load-more raises it and an empty reply or
     * an error on a later page lowers it again, so it stays at the last page that loaded.
     */
    private var mPageNo: Int = 1

    private var mUIDisplayer: UIDisplayer? = null
    private lateinit var taskAdapter: RecordTaskAdapter
    /**
     * Backing list shared with taskAdapter; it is cleared only when page 1 is reloaded and
     * otherwise grows page by page.
     */
    private lateinit var mData: ArrayList<DrInfEntity>
    /**
     * Set again on each showSelectRecord call, so it always holds the most recently opened sheet.
     */
    lateinit var bottomSheet: BottomSheetDialog
    lateinit var mLottieAnima: LottieAnimationUtils

    /**
     * The order matters: setListener calls into taskAdapter, which initData creates, so swapping
     * them would throw on the uninitialized lateinit property.
     */
    override fun initialize(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        initData()
        setListener()
        mUIDisplayer = UIDisplayer()
        mUIDisplayer?.bind(
                binding?.imageView,
                binding?.bar,
                binding?.outputInfo,
                activity
        )
        mLottieAnima = LottieAnimationUtils(activity)
    }

    private fun setListener() {
        // Row tap opens the detail screen for that record's drId, but only when the network is
        // available and ClickCheck.isFastClick() returns true.
        taskAdapter.setOnItemClickListener { adapter, _, position ->
            if (!NetworkUtil.isAvailable(activity!!.baseContext)) {
                ToastUtils.showToast(activity!!.baseContext, resources.getString(R.string.c00157))
                return@setOnItemClickListener
            }

            if (ClickCheck.isFastClick()) {
                val item = adapter.data[position] as DrInfEntity
                val intent = Intent(context, RecordDetailActivity::class.java)
                intent.putExtra("drId", item.data.drId)
                startActivity(intent)
            }
        }

        taskAdapter.setITaskClick(object : RecordTaskAdapter.ITaskClick {
            // Remote button reacts only to status 0, 3 or 4; for any other status the tap does
            // nothing.
            override fun remote(item: DrInf, position: Int) {
                if (!NetworkUtil.isAvailable(activity!!.baseContext)) {
                    ToastUtils.showToast(activity!!.baseContext, resources.getString(R.string.c00157))
                    return
                }

                if (ClickCheck.isFastClick()) {
                    if (item.status == 0 || item.status == 3 || item.status == 4) {
                        toEnvironmentPage(Const.RECORD_TYPE_REMOTE, item)
                    }
                }
            }

            // Local button picks the mode by status. Status 0 goes local. Status 4 goes local if
            // remoteTypeList contains 1, otherwise remote. Status 3 with exactly one entry goes
            // straight to that entry's type, and otherwise opens the chooser sheet. Any other
            // status shows the tips popup first.
            override fun local(item: DrInf) {
                if (!NetworkUtil.isAvailable(activity!!.baseContext)) {
                    ToastUtils.showToast(activity!!.baseContext, resources.getString(R.string.c00157))
                    return
                }

                if (ClickCheck.isFastClick()) {
                    LogUtil.d("")
                    if (item.status == 0) {
                        toEnvironmentPage(Const.RECORD_TYPE_LOCAL, item)
                    } else if (item.status == 4) {
                        if (item.remoteTypeList.contains(1)) {
                            toEnvironmentPage(Const.RECORD_TYPE_LOCAL, item)
                        } else {
                            toEnvironmentPage(Const.RECORD_TYPE_REMOTE, item)
                        }
                    } else if (item.status == 3) {
                        //弹框选择
                        if (null != item.remoteTypeList && item.remoteTypeList.size == 1) {
                            toEnvironmentPage(item.remoteTypeList[0] , item)
                        } else
                            showSelectRecord(activity!!, item)
                    } else {
                        showTips(activity!!, item)
                    }
                }
            }
        })
        binding?.ivRefresh?.setOnRefreshListener {
            // The reload runs 2000 ms after the pull on the window's decor view; the refresh
            // indicator is closed before the request, and paging starts over at page 1.
            activity?.window?.decorView?.postDelayed({
                it.finishRefresh()
                mPageNo = 1
                viewModel?.getDRecordList(mStatus, mPageNo, 10)
            }, 2000)

        }
        binding?.ivRefresh?.setOnLoadMoreListener {
            activity?.window?.decorView?.postDelayed({
                it.finishLoadMore()
                // The page is raised before the request; if that page comes back empty or fails,
                // the observer or showError lowers it again.
                mPageNo++
                viewModel?.getDRecordList(mStatus, mPageNo, 10)
            }, 2000)

        }

        // Retry shows the loading animation and asks again for the current mPageNo, not page 1.
        binding?.loadError?.setTvRetryClick({
            if (ClickCheck.isFastClick()) {
                mLottieAnima.show()
                viewModel?.getDRecordList(mStatus, mPageNo, 10)
            }
        })

    }

    private fun initData() {
        mData = ArrayList()
        taskAdapter = RecordTaskAdapter(activity!!, mData)
        binding?.rv?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        binding?.rv?.adapter = taskAdapter
        // The first request is sent before the observer is attached, so the reply is delivered
        // through recordInfo once the observer is registered.
        viewModel?.getDRecordList(mStatus, mPageNo, 10)
        viewModel?.recordInfo?.observe(this, Observer {
            mLottieAnima.dismiss()
            // A non-empty reply on page 1 replaces the list and on a later page is appended. Each
            // DrInf is wrapped as DrInfEntity with 0 as its first argument.
            if (it.data.drInfoList != null && it.data.drInfoList.size > 0) {
                binding?.rv?.visibility = View.VISIBLE
                binding?.loadingPage?.visibility = View.GONE
                if (mPageNo == 1) {
                    mData.clear()
                }
                val size = it.data.drInfoList.size
                for (i in 0 until size) {
                    val item: DrInf = it.data.drInfoList[i]
                    val data = DrInfEntity(0, item)
                    mData.add(data)
                }
                taskAdapter.replaceData(mData)
            } else {
                // An empty reply shows the empty page when nothing is listed yet, and also when
                // page 1 comes back empty after rows were shown, clearing them; an empty later
                // page leaves the rows as they are.
                if (mData.size == 0) {
                    binding?.rv?.visibility = View.GONE
                    binding?.loadingPage?.visibility = View.VISIBLE
                    binding?.loadingPage?.loadingEmpty()
                } else {
                    if (mData.size > 0 && mPageNo == 1) {
                        mData.clear()
                        taskAdapter.replaceData(mData)
                        binding?.rv?.visibility = View.GONE
                        binding?.loadingPage?.visibility = View.VISIBLE
                        binding?.loadingPage?.loadingEmpty()
                    }
                }
                // Example: load-more asks for page 3 and gets nothing, so mPageNo goes back to 2
                // and the next load-more asks for page 3 again.
                if (mPageNo > 1) {
                    mPageNo--
                }
            }
        })
    }

    /**
     * Popup shown for statuses that the local button does not handle directly; it cannot be closed
     * by back press or outside touch.
     */
    private fun showTips(context: Context, item: DrInf) {
        var editSure = StopRecordPop(
                context, resources.getString(R.string.c00165),
                resources.getString(R.string.c00136), resources.getString(R.string.c00166)
        )
        editSure.setClick(object : StopRecordPop.ViewClickListener {
            override fun onClick(rId: Int) {
                // Any id other than 1 closes the popup and continues to the local/remote chooser
                // for the same item.
                if (rId == 1) {
                    // the first button only closes the popup
                    editSure.dismiss()
                } else {
                    editSure.dismiss()
                    showSelectRecord(activity!!, item)
                }
            }


        })

        XPopup.Builder(context)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .popupWidth(DisplayUtils.dp2px(context, 300f))
                .shadowBgColor(resources.getColor(R.color.color_70_282A35))
                .asCustom(editSure)
                .show()
    }

    /**
     * Builds a fresh bottom sheet each call, reusing the tv_male and tv_female views of
     * dialog_layout as the remote and local choices.
     */
    private fun showSelectRecord(context: Context, item: DrInf) {
        bottomSheet = BottomSheetDialog(context, R.style.BottomSheetDialog)
        bottomSheet.setCancelable(true)
        val bottomSheetView = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null)
        bottomSheet.setContentView(bottomSheetView)
        val tvRemote = bottomSheetView.findViewById<TextView>(R.id.tv_male)
        val tvLocal = bottomSheetView.findViewById<TextView>(R.id.tv_female)
        val tvCancel = bottomSheetView.findViewById<TextView>(R.id.tv_cancel)
        tvRemote.text = resources.getString(R.string.c0010)
        tvLocal.text = resources.getString(R.string.c0011)
        // tvRemote leads to record_type 2 and tvLocal to record_type 1.
        tvRemote.setOnClickListener {
            // Each choice launches the environment screen and then dismisses the sheet; the cancel
            // button only dismisses it.
            if (ClickCheck.isFastClick()) {
                toEnvironmentPage(Const.RECORD_TYPE_REMOTE, item)
                bottomSheet.dismiss()
            }
        }
        tvLocal.setOnClickListener {
            if (ClickCheck.isFastClick()) {
                toEnvironmentPage(Const.RECORD_TYPE_LOCAL, item)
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
     * Starts the environment screen for one record. record_type is set only when type matches one
     * of the two constants, so a value from remoteTypeList that matches neither launches it
     * without that extra.
     */
    private fun toEnvironmentPage(type: Int, item: DrInf) {
        val intent = Intent(context, EnvironmentMonitorActivity::class.java)
        when (type) {
            Const.RECORD_TYPE_LOCAL -> {
                intent.putExtra("record_type", Const.RECORD_TYPE_LOCAL)
            }
            Const.RECORD_TYPE_REMOTE -> {
                intent.putExtra("record_type", Const.RECORD_TYPE_REMOTE)
            }
        }
        intent.putExtra("taskType", item.currTaskType)
        intent.putExtra("drId", item.drId)
        intent.putExtra("productName", item.productName)
        startActivity(intent)
    }

    override fun getViewBinding(
            inflater: LayoutInflater,
            container: ViewGroup?
    ): FragmentTaskBinding = FragmentTaskBinding.inflate(inflater!!, container, false)

    override fun createViewModel(): RecordTaskViewModel = RecordTaskViewModel()

    override fun showLoadingUI(isShow: Boolean?) {
    }

    override fun showEmptyUI(isShow: Boolean?) {
    }

    /**
     * Failure path for list requests. A later page is stepped back as with an empty reply. With no
     * rows listed, the animation is dismissed and a failure page replaces the list. Otherwise the
     * rows stay and only a toast is shown.
     */
    override fun showError(isShow: String?) {
        LogUtil.d("-------showError")
        if (mPageNo > 1) {
            mPageNo--
        }
        if (mData.isEmpty()) {
            // The branch is chosen by comparing the error text against a fixed message string.
            if (isShow == "网络异常，请检查网络后重试") {
                mLottieAnima.dismiss()
                binding?.rv?.visibility = View.GONE
                binding?.loadingPage?.visibility = View.VISIBLE
                binding?.loadingPage?.loadingFail("网络连接失败")
            } else {
                mLottieAnima.dismiss()
                binding?.loadingPage?.visibility = View.VISIBLE
                binding?.rv?.visibility = View.GONE
                binding?.loadingPage?.loadingFail("网络连接失败")
            }
        } else {
            ToastUtils.showToast(activity?.baseContext!!, resources.getString(R.string.c00157))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: MessageBean) {
        // Any MessageBean reloads page 1 with size 10 on the main thread.
        mPageNo = 1
        viewModel?.getDRecordList(mStatus, mPageNo, 10)
    }

    /**
     * Unregisters from EventBus, matching the register call in initialize.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
