/*
 * Shows a paged list of records fetched through RecordTaskViewModel.getDRecordList and routes taps
 * on them to a detail page or to the environment monitor page. Every request sends mStatus,
 * mPageNo and a page size of 10. The answer arrives through the recordInfo LiveData observed in
 * initData, which rebuilds mData on page 1 and appends to it on later pages, while showError
 * handles failures. Pull-to-refresh, load-more, the retry button and any MessageBean posted on
 * EventBus all lead back into that same request. Local or remote recording is chosen from the item
 * status, a confirmation popup and, when needed, a bottom sheet, and the choice is passed on as
 * the record_type extra.
 */
package com.meldara.record.main.fragment

import android.annotation.SuppressLint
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
import com.chad.library.adapter.base.BaseQuickAdapter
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
import com.meldara.record.room.entity.RecordEntity
import com.meldara.record.util.LottieAnimationUtils
import com.meldara.record.view.pop.StopRecordPop
import com.meldara.record.vm.RecordTaskViewModel
import com.meldara.xpopup.XPopup
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.scwang.smartrefresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ReadyUploadFragment : BaseViewBindFragment<FragmentTaskBinding, RecordTaskViewModel>() {

    /**
     * Status value sent with every list request; nothing in this class changes it.
     */
    private var mStatus: Int = 2
    private var mPageSize: Int = 1
    /**
     * Page of the last request. The observer clears mData when it is 1, load-more raises it, and
     * showError lowers it again when a later page fails.
     */
    private var mPageNo: Int = 1
    private lateinit var taskAdapter: RecordTaskAdapter
    private var mUIDisplayer: UIDisplayer? = null
    /**
     * Backing list shared with the adapter; rows are added here and handed back with replaceData,
     * so it holds every page loaded since the last page-1 response.
     */
    private lateinit var mData: ArrayList<DrInfEntity>

    /**
     * Assigned at the end of initialize; the observer, the retry handler and showError all call
     * it, so it must be set before any of them runs.
     */
    lateinit var mLottieAnima: LottieAnimationUtils

    companion object {
        /**
         * Builds the fragment with an empty arguments bundle; nothing in this class reads it back.
         */
        fun newInstance(): ReadyUploadFragment {
            val fragment = ReadyUploadFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Assigned anew on each showSelectRecord call, so it holds the latest sheet; reading it before
     * the first call throws.
     */
    lateinit var bottomSheet: BottomSheetDialog

    /**
     * Delivered on the main thread only while the fragment is registered, between initialize and
     * onDestroy; resetting mPageNo makes the response replace the list instead of extending it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: MessageBean) {// 接收到消息以后做的操作
        // Asks for page 1 with a size of 10.
        mPageNo = 1
        viewModel?.getDRecordList(mStatus, mPageNo, 10)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initialize so EventBus stops delivering MessageBean
        // events to this fragment.
        EventBus.getDefault().unregister(this)
    }

    override fun initialize(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)

        // initData must come before setListener, because setListener reads taskAdapter, a lateinit
        // field that initData assigns.
        initData()

        setListener()

        mUIDisplayer = UIDisplayer()
        // Hands this layout's image view, progress bar and output text view, together with the
        // host activity, to the displayer.
        mUIDisplayer?.bind(
            binding?.imageView, binding?.bar, binding?.outputInfo, activity
        )

        mLottieAnima = LottieAnimationUtils(activity)
    }

    @SuppressLint("Recycle", "SetTextI18n")
    private fun setListener() {

        // Each handler below checks the network first and stops with a toast when it is down; the
        // action itself runs only when ClickCheck.isFastClick() returns true.
        taskAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter: BaseQuickAdapter<*, *>, _: View?, position: Int ->

                if (!NetworkUtil.isAvailable(activity?.baseContext!!)) {
                    ToastUtils.showToast(activity?.baseContext!!, resources.getString(R.string.c00157))
                    return@OnItemClickListener
                }

                if (ClickCheck.isFastClick()) {

                    // The adapter holds the DrInfEntity wrappers built in initData, so the cast
                    // yields the record whose drId goes to the detail page.
                    val record: DrInfEntity = adapter.data[position] as DrInfEntity
                    //跳转到录音详情页面

                    val intent = Intent(context, RecordDetailActivity::class.java)
                    intent.putExtra("drId", record.data.drId)
                    startActivity(intent)
                }
            }
        taskAdapter.setITaskClick(object : RecordTaskAdapter.ITaskClick {
            // Only status 0 opens the remote page; a tap on any other status does nothing.
            override fun remote(item: DrInf, position: Int) {
                if (!NetworkUtil.isAvailable(activity?.baseContext!!)) {
                    ToastUtils.showToast(activity?.baseContext!!, resources.getString(R.string.c00157))
                    return
                }

                if (ClickCheck.isFastClick()) {
                    if (item.status == 0) {

                        //跳转到录音页面
                        toEnvironmentPage(Const.RECORD_TYPE_REMOTE, item)
                    }
                }
            }

            @SuppressLint(
                "SetTextI18n"
            )
            // Status 0 goes straight to the local page; any other status first asks the user
            // through showTips.
            override fun local(item: DrInf) {
                if (!NetworkUtil.isAvailable(activity?.baseContext!!)) {
                    ToastUtils.showToast(activity?.baseContext!!, resources.getString(R.string.c00157))
                    return
                }
                if (ClickCheck.isFastClick()) {
                    if (item.status == 0) {
                        toEnvironmentPage(Const.RECORD_TYPE_LOCAL, item)

                    } else {
                        showTips(activity!!, item)
                    }
                }
            }
        })


        // Waits 2 s on the window's decor view, then closes the spinner and asks for page 1 again;
        // with no activity the delayed work is never posted.
        binding?.ivRefresh?.setOnRefreshListener { refreshLayout: RefreshLayout ->

            activity?.window?.decorView?.postDelayed({

                refreshLayout.finishRefresh()
                mPageNo = 1
                viewModel?.getDRecordList(mStatus, mPageNo, 10)

            }, 2000)
        }
        binding?.ivRefresh?.setOnLoadMoreListener { refreshLayout: RefreshLayout ->
            activity?.window?.decorView?.postDelayed({
                //延迟2秒关闭刷新
                refreshLayout.finishLoadMore()
                // Example: with pages 1 and 2 shown, mPageNo becomes 3 and the observer appends
                // that page to mData.
                mPageNo++
                viewModel?.getDRecordList(mStatus, mPageNo, 10)
            }, 2000)

        }

        // Shows the loading animation and asks again for the current mPageNo; the observer or
        // showError dismisses the animation.
        binding?.loadError?.setTvRetryClick { v: View? ->
            if (ClickCheck.isFastClick()) {
                //重试
                mLottieAnima.show()
                viewModel?.getDRecordList(mStatus, mPageNo, 10)
            }
        }
    }

    /**
     * Only RECORD_TYPE_LOCAL and RECORD_TYPE_REMOTE set record_type; any other type, such as a
     * value taken from remoteTypeList, starts the activity without that extra. The other three
     * extras always come from the item.
     */
    fun toEnvironmentPage(type: Int, item: DrInf) {
        val intent = Intent(context, EnvironmentMonitorActivity::class.java)
        when (type) {
            Const.RECORD_TYPE_LOCAL -> intent.putExtra("record_type", Const.RECORD_TYPE_LOCAL)
            Const.RECORD_TYPE_REMOTE -> intent.putExtra("record_type", Const.RECORD_TYPE_REMOTE)
        }
        intent.putExtra("taskType", item.currTaskType)
        intent.putExtra("drId", item.drId)
        intent.putExtra("productName", item.productName)
        startActivity(intent)
    }


    /**
     * Popup built from three text resources; the rId it reports decides whether recording goes on.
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

                // rId 1 only closes the popup; any other value closes it and continues toward a
                // recording page.
                if (rId == 1) {
                    stopRecordPop.dismiss()
                } else {
                    // After closing, exactly one entry in remoteTypeList opens the page for that
                    // type directly; a null, empty or longer list falls back to the bottom sheet
                    // so the user can pick.
                    stopRecordPop.dismiss()
                    //根据我的检查类型跳转到不同的录音页面


                    if (item.remoteTypeList != null && item.remoteTypeList.size == 1) {

                        toEnvironmentPage(item.remoteTypeList[0], item)

                    } else {
                        showSelectRecord(activity!!, item)

                    }


                }

            }
        })
        // Destroyed on dismiss and closable only through its own buttons, since back presses and
        // outside touches are ignored; the 300 dp width is converted to pixels.
        XPopup.Builder(context).isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
            .dismissOnBackPressed(false).dismissOnTouchOutside(false).popupWidth(
                DisplayUtils.dp2px(
                    context, 300f
                )
            )
            .shadowBgColor(resources.getColor(R.color.color_70_282A35)).asCustom(stopRecordPop)
            .show()

    }

    private fun initData() {

        mData = ArrayList()

        // Requires an attached activity: without one, the !! throws before any request is made.
        taskAdapter = activity?.let { RecordTaskAdapter(it, mData) }!!
        binding?.rv?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        binding?.rv?.adapter = taskAdapter

        // First request, for page 1; the observer registered next receives its answer.
        viewModel?.getDRecordList(mStatus, mPageNo, 10)

        viewModel?.recordInfo?.observe(this, Observer { recordEntity: RecordEntity ->
            mLottieAnima.dismiss()
            // A non-empty page shows the list and hides the loading page.
            if (recordEntity.data.drInfoList != null && !recordEntity.data.drInfoList.isEmpty()) {

                binding?.rv?.visibility = View.VISIBLE
                binding?.loadingPage?.visibility = View.GONE

                // Page 1 replaces the rows and later pages append. Example: page 1 with 10 items
                // gives 10 rows, and a page 2 with 4 items brings it to 14.
                if (mPageNo == 1) {
                    mData.clear()
                }
                for (i in recordEntity.data.drInfoList.indices) {
                    // Each DrInf is wrapped with item type 1 for the adapter.
                    mData.add(
                        DrInfEntity(
                            1, recordEntity.data.drInfoList[i]
                        )
                    )
                }
                taskAdapter.replaceData(mData)
            } else {

                // Empty response: with no rows yet, or on page 1, the empty page replaces the
                // list; on a later page with rows already shown, the list and mPageNo stay as they
                // are.
                if (mData.size == 0) {
                    binding?.rv?.visibility = View.GONE
                    binding?.loadingPage?.visibility = View.VISIBLE
                    binding?.loadingPage?.loadingEmpty()

                } else if (mData.size > 0 && mPageNo == 1) {
                    mData.clear()
                    taskAdapter.replaceData(mData)
                    binding?.rv?.visibility = View.GONE
                    binding?.loadingPage?.visibility = View.VISIBLE
                    binding?.loadingPage?.loadingEmpty()
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    fun showSelectRecord(context: Context, item: DrInf) {
        // A fresh cancelable sheet is built on each call, so no state carries over from an earlier
        // choice.
        bottomSheet = BottomSheetDialog(context, R.style.BottomSheetDialog)
        bottomSheet.setCancelable(true)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null)
        bottomSheet.setContentView(view)

        // The tv_male and tv_female views act as the remote and local choices, relabelled from
        // c0010 and c0011.
        val tvRemote = view.findViewById<TextView>(R.id.tv_male)
        val tvLocal = view.findViewById<TextView>(R.id.tv_female)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        tvRemote.text = resources.getString(R.string.c0010)
        tvLocal.text = resources.getString(R.string.c0011)


        // tvRemote opens record type 2 and tvLocal opens type 1. Each handler dismisses the sheet
        // before starting the activity.
        tvRemote.setOnClickListener {
            if (ClickCheck.isFastClick()) {
                val intent = Intent(context, EnvironmentMonitorActivity::class.java)
                intent.putExtra(
                    "record_type", Const.RECORD_TYPE_REMOTE
                )
                intent.putExtra("taskType", item.currTaskType)
                intent.putExtra("drId", item.drId)
                intent.putExtra("productName", item.productName)
                bottomSheet.dismiss()
                startActivity(intent)
            }
        }
        tvLocal.setOnClickListener {
            if (ClickCheck.isFastClick()) {
                val intent = Intent(context, EnvironmentMonitorActivity::class.java)
                intent.putExtra(
                    "record_type", Const.RECORD_TYPE_LOCAL
                )
                intent.putExtra("taskType", item.currTaskType)
                intent.putExtra("drId", item.drId)
                intent.putExtra("productName", item.productName)
                bottomSheet.dismiss()
                startActivity(intent)
            }
        }
        // Cancel only closes the sheet and starts nothing.
        tvCancel.setOnClickListener { if (ClickCheck.isFastClick()) bottomSheet.dismiss() }
        bottomSheet.show()
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentTaskBinding {
        // attachToParent is false, so the returned root is not added to container here.
        return FragmentTaskBinding.inflate(inflater!!, container, false)
    }

    override fun createViewModel(): RecordTaskViewModel {
        // Returns a new view model on each call.
        return RecordTaskViewModel()
    }

    /**
     * Left empty; loading state is shown through mLottieAnima and loadingPage instead.
     */
    override fun showLoadingUI(isShow: Boolean?) {
    }

    override fun showEmptyUI(isShow: Boolean?) {
    }

    /**
     * With no rows loaded, any message swaps the list for the loading page in its failure state;
     * with rows already shown, they stay and only a toast appears.
     */
    override fun showError(isShow: String?) {
        LogUtil.d("-------showError")
        if (mData.isEmpty()) {
            // Compares with a fixed network-error message; both branches dismiss the animation and
            // show the same failure page, and the second also writes a log line.
            if (isShow == "网络异常，请检查网络后重试") {
                mLottieAnima.dismiss()
                binding?.rv?.visibility = View.GONE
                binding?.loadingPage?.visibility = View.VISIBLE

                binding?.loadingPage?.loadingFail("网络连接失败")
            } else {
                LogUtil.d("nett---2")
                mLottieAnima.dismiss()
                binding?.loadingPage?.visibility = View.VISIBLE
                binding?.rv?.visibility = View.GONE
                binding?.loadingPage?.loadingFail("网络连接失败")
            }
        } else {
            // Steps back so the next load-more asks for the page that did not arrive.
            if (mPageNo > 1) {
                mPageNo--
            }
            ToastUtils.showToast(
                activity?.baseContext!!, resources.getString(R.string.c00157)
            )
        }
    }
}
