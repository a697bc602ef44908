/*
 * Shows a paged list of record tasks and routes taps on them to a detail screen or an
 * environment-monitor screen. initialize builds the adapter and list in initData, then attaches
 * listeners in setListener, which needs that adapter to exist. The view model's recordInfo
 * LiveData sends every page back through one observer, which wraps each DrInf in a DrInfEntity
 * chosen by its status. mPageNo is the shared paging cursor: refresh and posted MessageBean events
 * reset it to 1, load-more raises it, and showError lowers it again after a failed later page.
 * Item buttons check the network, then pick local or remote recording from status and
 * remoteTypeList, sometimes through a confirm popup or a bottom sheet.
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
import androidx.recyclerview.widget.RecyclerView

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
import com.meldara.record.room.entity.RecordEntity
import com.meldara.record.util.LottieAnimationUtils
import com.meldara.record.view.pop.StopRecordPop
import com.meldara.record.vm.RecordTaskViewModel
import com.meldara.xpopup.XPopup
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *
 * @Description: 全部任务
 */
class AllTaskFragment : BaseViewBindFragment<FragmentTaskBinding, RecordTaskViewModel>() {

    //数据
    private lateinit var mData: ArrayList<DrInfEntity>
    private lateinit var taskAdapter: RecordTaskAdapter
    /**
     * Status filter passed as the first argument to every getDRecordList call; nothing in this
     * class changes it from 0.
     */
    private var mStatus = 0
    private var mPageSize = 1
    /**
     * One-based page cursor for getDRecordList, always sent with a page size of 10; the observer
     * treats page 1 as a fresh list and clears mData first.
     */
    private var mPageNo = 1
    /**
     * Assigned at the end of initialize and dismissed by the observer and by showError; only the
     * retry click shows it again.
     */
    lateinit var mLottieAnima: LottieAnimationUtils

    companion object {
        /**
         * The Bundle is left empty, so the fragment takes no arguments.
         */
        fun newInstance() = AllTaskFragment().apply {
            arguments = Bundle().apply {

            }
        }
    }

    override fun initialize(savedInstanceState: Bundle?) {
        // Paired with unregister in onDestroy, so events are received for the fragment's whole
        // life rather than only while its view exists.
        EventBus.getDefault().register(this)
        // initData must run first, because setListener reads the lateinit taskAdapter and would
        // throw if it were not yet assigned.
        initData()
        setListener()

        mLottieAnima = LottieAnimationUtils(activity as Context)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: MessageBean) {
        LogUtil.d("onEvent ================")
        // Always asks for the first page of ten records when a MessageBean is posted, delivered on
        // the main thread so the observer can update views.
        mPageNo = 1
        viewModel?.getDRecordList(mStatus, mPageNo, 10)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    private fun setListener() {
        // Opens the detail screen with the record's drId, read from the adapter's data at the
        // tapped position.
        taskAdapter.setOnItemClickListener { _, _, position ->

            if (!NetworkUtil.isAvailable(activity!!.baseContext)) {
                ToastUtils.showToast(
                    activity!!.baseContext,
                    resources.getString(R.string.c00157)
                )
                return@setOnItemClickListener
            }
            // Work goes ahead only when ClickCheck.isFastClick() returns true; the same gate wraps
            // most click actions in this fragment.
            if (ClickCheck.isFastClick()) {
                val dbEntity = taskAdapter.data[position]
                val intent = Intent(context, RecordDetailActivity::class.java)
                intent.putExtra("drId", dbEntity.data.drId)
                startActivity(intent)
            }

        }

        taskAdapter.setITaskClick(object : RecordTaskAdapter.ITaskClick {
            override fun remote(item: DrInf, position: Int) {

                if (!NetworkUtil.isAvailable(activity!!.baseContext)) {
                    ToastUtils.showToast(
                        activity!!.baseContext,
                        resources.getString(R.string.c00157)
                    )
                    return
                }
                if (ClickCheck.isFastClick()) {
                    // Remote recording starts only for statuses 0, 3 and 4; for any other status
                    // the tap does nothing.
                    if (item.status == 0 || item.status == 3 || item.status == 4)
                        toEnvironmentPage(Const.RECORD_TYPE_REMOTE, item)
                }
            }

            override fun local(item: DrInf) {
                if (!NetworkUtil.isAvailable(activity!!.baseContext)) {
                    ToastUtils.showToast(
                        activity!!.baseContext,
                        resources.getString(R.string.c00157)
                    )
                    return
                }

                if (ClickCheck.isFastClick()) {

                    // Routing by status: status 4 with remoteTypeList [2] goes remote because 1 is
                    // absent, status 3 with two entries opens the bottom sheet, and a status
                    // outside 0, 3 and 4 gets the confirm popup from showTips.
                    if (item.status == 0) {
                        toEnvironmentPage(Const.RECORD_TYPE_LOCAL, item)
                    } else if (item.status == 4) {
                        if (item.remoteTypeList.contains(1)) {
                            toEnvironmentPage(Const.RECORD_TYPE_LOCAL, item)
                        } else
                            toEnvironmentPage(Const.RECORD_TYPE_REMOTE, item)
                    } else if (item.status == 3) {
                        if (item.remoteTypeList != null && item.remoteTypeList.size == 1) {
                            // The single list entry is used as the type.
                            // toEnvironmentPage starts nothing for values other than 1 and 2.
                            toEnvironmentPage(item.remoteTypeList[0], item)
                        } else {
                            showSelectRecord(activity!!, item)
                        }
                    } else
                        showTips(activity!!, item)
                }
            }
        })

        binding?.ivRefresh?.setOnRefreshListener {
            // Refresh waits 2000 ms on the decor view, closes the refresh indicator, then reloads
            // page 1; the observer clears mData when the result arrives.
            activity?.window?.decorView?.postDelayed({
                it.finishRefresh()
                mPageNo = 1
                viewModel?.getDRecordList(mStatus, mPageNo, 10)
            }, 2000)
        }
        binding?.ivRefresh?.setOnLoadMoreListener {
            // Load-more raises mPageNo before the request, so page 1 becomes page 2; showError
            // steps it back if that request fails.
            activity?.window?.decorView?.postDelayed({
                it.finishLoadMore()
                mPageNo++
                viewModel?.getDRecordList(mStatus, mPageNo, 10)
            }, 2000)
        }

        // Retry asks again for the current mPageNo rather than page 1, and the animation stays up
        // until the observer or showError dismisses it.
        binding?.loadError?.setTvRetryClick {
            if (ClickCheck.isFastClick()) {
                mLottieAnima.show()
                viewModel?.getDRecordList(mStatus, mPageNo, 10)
            }
        }
    }

    /**
     * Both branches build the same intent apart from record_type; a type that matches neither
     * constant starts nothing.
     */
    fun toEnvironmentPage(type: Int, item: DrInf) {
        when (type) {
            Const.RECORD_TYPE_LOCAL -> {
                val intent = Intent(context, EnvironmentMonitorActivity::class.java)
                intent.putExtra("record_type", Const.RECORD_TYPE_LOCAL)
                intent.putExtra("taskType", item.currTaskType)
                intent.putExtra("drId", item.drId)
                intent.putExtra("productName", item.productName)
                startActivity(intent)
            }
            Const.RECORD_TYPE_REMOTE -> {
                val intent = Intent(context, EnvironmentMonitorActivity::class.java)
                intent.putExtra("record_type", Const.RECORD_TYPE_REMOTE)
                intent.putExtra("taskType", item.currTaskType)
                intent.putExtra("drId", item.drId)
                intent.putExtra("productName", item.productName)
                startActivity(intent)
            }
        }
    }

    /**
     * Confirm popup that back presses and outside touches cannot close; rId 1 only closes it, and
     * any other click closes it and then routes the way status 3 does in local().
     */
    private fun showTips(context: Context, item: DrInf) {
        val stopRecordPop = StopRecordPop(
            context,
            resources.getString(R.string.c00165),
            resources.getString(R.string.c00136),
            resources.getString(R.string.c00166)
        )

        stopRecordPop.setClick(object : StopRecordPop.ViewClickListener {
            override fun onClick(rId: Int) {
                if (rId == 1) {
                    stopRecordPop.dismiss()
                } else {
                    stopRecordPop.dismiss()

                    if (item.remoteTypeList != null && item.remoteTypeList.size == 1) {
                        toEnvironmentPage(item.remoteTypeList[0], item)
                    } else {
                        showSelectRecord(activity!!, item)
                    }
                }
            }
        })
        XPopup.Builder(context)
            .isDestroyOnDismiss(true)
            .dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
            .popupWidth(DisplayUtils.dp2px(context, 300F))
            .shadowBgColor(resources.getColor(R.color.color_70_282A35))
            .asCustom(stopRecordPop)
            .show()
    }


    private fun initData() {
        mData = ArrayList()
        // The !! throws if the fragment has no activity at this point.
        taskAdapter = activity?.let { RecordTaskAdapter(it, mData) }!!
        binding?.rv?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        binding?.rv?.adapter = taskAdapter

        // The first request goes out before the observer below is attached; LiveData still
        // delivers its latest value once the observer becomes active.
        viewModel?.getDRecordList(mStatus, mPageNo, 10)

        viewModel?.recordInfo?.observe(this, Observer<RecordEntity> {
            mLottieAnima.dismiss()
            val listDrInf = it.data.drInfoList
            if (listDrInf != null && !listDrInf.isEmpty()) {
                binding?.rv?.visibility = View.VISIBLE
                binding?.loadingPage?.visibility = View.GONE
                // Page 1 replaces the list and later pages append: ten records on page 1 and then
                // four on page 2 leave 14 entries in mData.
                if (mPageNo == 1) {
                    mData.clear()
                }
                for (i in 0..listDrInf.size - 1) {
                    // Statuses 2, 5 and 6 map to 3, status 1 maps to 1, and every other status
                    // maps to 0 as the DrInfEntity's first argument.
                    if (listDrInf[i].status == 2 || listDrInf[i].status == 5
                        || listDrInf[i].status == 6
                    ) {
                        mData.add(
                            DrInfEntity(
                                3,
                                listDrInf[i]
                            )
                        )
                    } else if (listDrInf[i].status == 1) {
                        mData.add(
                            DrInfEntity(
                                1,
                                listDrInf[i]
                            )
                        )
                    } else {
                        mData.add(
                            DrInfEntity(
                                0,
                                listDrInf[i]
                            )
                        )
                    }
                }
                taskAdapter.replaceData(mData)
            } else {
                // For a null or empty result, the empty page is shown when there are no rows yet;
                // on page 1, existing rows are cleared and the empty page is shown; on a later
                // page, the list is left as it is.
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
            }
        })

    }

    /**
     * Reassigned on each showSelectRecord call; the button listeners read this field when clicked,
     * so they dismiss the most recently built sheet.
     */
    lateinit var bottomSheet: BottomSheetDialog
    fun showSelectRecord(context: Context, item: DrInf) {
        //底部弹窗
        bottomSheet = BottomSheetDialog(
            context,
            R.style.BottomSheetDialog
        )
        bottomSheet.setCancelable(true)
        var sheetView =
            LayoutInflater.from(context).inflate(R.layout.dialog_layout, null)
        //初始化控件
        bottomSheet.setContentView(sheetView)
        val tvRemote = sheetView.findViewById<TextView>(R.id.tv_male)
        val tvLocal = sheetView.findViewById<TextView>(R.id.tv_female)
        val cancel = sheetView.findViewById<TextView>(R.id.tv_cancel)
        // With two entries both buttons show; with one entry, only local shows when it is 1 and
        // only remote otherwise; any other size keeps the layout's default text and visibility.
        if (item.remoteTypeList?.size == 2) {
            tvRemote.text = resources.getString(R.string.c0010)
            tvLocal.text = resources.getString(R.string.c0011)
        } else if (item.remoteTypeList?.size == 1) {
            if (item.remoteTypeList[0] != null && item.remoteTypeList[0] == 1) {
                tvLocal.text = resources.getString(R.string.c0011)
                tvRemote.visibility = View.GONE
            } else {
                tvRemote.text = resources.getString(R.string.c0010)
                tvLocal.visibility = View.GONE
            }
        }
        tvRemote!!.setOnClickListener {
            if (ClickCheck.isFastClick()) {
                bottomSheet.dismiss()
                toEnvironmentPage(Const.RECORD_TYPE_REMOTE, item)
            }
        }

        tvLocal!!.setOnClickListener {
            if (ClickCheck.isFastClick()) {
                bottomSheet.dismiss()
                toEnvironmentPage(Const.RECORD_TYPE_LOCAL, item)
            }
        }

        cancel!!.setOnClickListener {
            if (ClickCheck.isFastClick()) {
                bottomSheet.dismiss()
            }
        }
        bottomSheet.show()
    }

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentTaskBinding {
        return FragmentTaskBinding.inflate(inflater!!, container, false)
    }

    override fun createViewModel(): RecordTaskViewModel {
        return RecordTaskViewModel()
    }

    /**
     * Left empty; the recordInfo observer and showError drive the loading and empty states
     * instead.
     */
    override fun showLoadingUI(isShow: Boolean?) {
    }

    override fun showError(isShow: String?) {
        // A failed later page is asked for again on the next load-more.
        if (mPageNo > 1) {
            mPageNo--
        }
        // When rows are already shown, a failure keeps them and only shows a toast; when there are
        // none, the list is swapped for the failure page.
        if (mData.isEmpty()) {
            // Both branches dismiss the animation, hide the list and show the failure page with
            // the same text; the comparison with the fixed message changes only the order of the
            // visibility calls.
            if (isShow.equals("网络异常，请检查网络后重试")) {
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
        } else
            ToastUtils.showToast(activity!!.baseContext, resources.getString(R.string.c00157))
    }

    override fun showEmptyUI(isShow: Boolean?) {
    }
}
