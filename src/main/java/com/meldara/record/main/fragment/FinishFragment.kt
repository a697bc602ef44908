/*
 * Shows a paged, pull-to-refresh list of record tasks fetched through RecordTaskViewModel with
 * status 4, and sends taps on the list to a detail screen or to EnvironmentMonitorActivity.
 * initialize registers with EventBus, builds the adapter and the LiveData observer in initData,
 * then wires the listeners. The observer turns each returned page into DrInfEntity rows in mData
 * and hands that list to the adapter. mPageNo is shared state: refresh and bus events reset it to
 * 1, load-more raises it, and showError lowers it when a later page fails. Any MessageBean posted
 * on the bus reloads page 1 until onDestroy unregisters.
 */
package com.meldara.record.main.fragment

import android.app.Activity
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
import com.meldara.record.vm.RecordTaskViewModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FinishFragment: BaseViewBindFragment<FragmentTaskBinding, RecordTaskViewModel>() {

    private lateinit var taskAdapter:RecordTaskAdapter
    private lateinit var mData: ArrayList<DrInfEntity>
    private var mUIDisplayer: UIDisplayer? = null
    lateinit var mLottieAnima: LottieAnimationUtils
    lateinit var bottomSheet: BottomSheetDialog
    /**
     * Status value passed unchanged to every getDRecordList call made here.
     */
    private var mStatus = 4
    private var mPageSize= 1
    /**
     * Current page, starting at 1; the observer clears mData only while this is 1, so any other
     * page is appended to the rows already shown.
     */
    private var mPageNo= 1 //第一页


    companion object {

        fun newInstance(): FinishFragment {
            val args = Bundle()

            val fragment = FinishFragment()
            fragment.arguments = args
            return fragment
        }

    }

    override fun initialize(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)

        // initData has to run before setListener, because setListener reads the lateinit
        // taskAdapter and would throw if it were not yet assigned.
        initData()
        setListener()
        mUIDisplayer = UIDisplayer()
        mUIDisplayer?.bind(binding?.imageView, binding?.bar, binding?.outputInfo,activity as Activity )

        mLottieAnima = LottieAnimationUtils(activity as Context)
    }

    private fun setListener(){
        // Row taps are ignored while offline, with a toast shown instead; otherwise, only when
        // ClickCheck.isFastClick() returns true, the drId of the tapped entity is passed to
        // RecordDetailActivity.
        taskAdapter.setOnItemClickListener{
                adapter, view, position ->
                if (!NetworkUtil.isAvailable(activity?.baseContext!!)) {
                    ToastUtils.showToast(activity?.baseContext!!, resources.getString(R.string.c00157))
                    return@setOnItemClickListener
                }

                if (ClickCheck.isFastClick()) {
                    var drEntity = adapter?.data?.get(position) as DrInfEntity
                    var intent = Intent(context,RecordDetailActivity::class.java)
                    intent.putExtra("drId", drEntity.data.drId)
                    startActivity(intent)
                }
        }

        //列表中点击操作
        taskAdapter.setITaskClick(object :RecordTaskAdapter.ITaskClick{
            // Status 0 starts EnvironmentMonitorActivity directly in local record mode; any other
            // status opens the bottom sheet, where the user picks remote or local.
            override fun local(item: DrInf) {

                if (!NetworkUtil.isAvailable(activity?.baseContext!!)) {
                    ToastUtils.showToast(activity?.baseContext!!, resources.getString(R.string.c00157))
                    return
                }

                if (ClickCheck.isFastClick()) {
                    if (item.status == 0) {
                        var intent = Intent(context, EnvironmentMonitorActivity::class.java)
                        intent.putExtra("record_type",Const.RECORD_TYPE_LOCAL)
                        intent.putExtra("taskType",item.currTaskType)
                        intent.putExtra("drId", item.drId)
                        intent.putExtra("productName", item.productName)
                        startActivity(intent)
                    } else {
                        showSelectRecord(activity!!,item)
                    }
                }
            }

            // Status 0 starts monitoring in remote record mode; any other status leaves the tap
            // with no effect.
            override fun remote(item: DrInf, position: Int) {

                if (!NetworkUtil.isAvailable(activity?.baseContext!!)) {
                    ToastUtils.showToast(activity?.baseContext!!, resources.getString(R.string.c00157))
                    return
                }

                if (ClickCheck.isFastClick()) {
                    if (item.status == 0) {
                        var intent = Intent(context, EnvironmentMonitorActivity::class.java)
                        intent.putExtra("record_type",Const.RECORD_TYPE_REMOTE)
                        intent.putExtra("taskType",item.currTaskType)
                        intent.putExtra("drId", item.drId)
                        intent.putExtra("productName", item.productName)
                        startActivity(intent)
                    } else {

                    }
                }
            }
        })

        binding?.ivRefresh?.setOnRefreshListener {
            // Waits 2000 ms, ends the refresh animation, then asks again for page 1 with 10 items,
            // so the observer replaces the list instead of appending to it.
            activity?.window?.decorView?.postDelayed({
                // 刷新完成
                it.finishRefresh()
                mPageNo = 1
                viewModel?.getDRecordList(mStatus, mPageNo, 10)
            }, 2000) //2秒后执行Runnable中的run方法
        }

        binding?.ivRefresh?.setOnLoadMoreListener {
            activity?.window?.decorView?.postDelayed({
                // 加载完成
                it.finishLoadMore()
                // The page is raised before the request. If that request fails while rows are
                // shown, showError steps it back: page 3 failing leaves mPageNo at 2, so the next
                // load-more asks for page 3 again.
                mPageNo++
                viewModel?.getDRecordList(mStatus, mPageNo, 10)
            }, 2000) //2秒后执行Runnable中的run方法
        }

        // Retry asks again for the current mPageNo with the loading animation shown; the observer
        // dismisses the animation when a result arrives.
        binding?.loadError?.setTvRetryClick {
            if (ClickCheck.isFastClick()) {
                mLottieAnima.show()
                viewModel?.getDRecordList(mStatus, mPageNo, 10)
            }
        }
    }


    private fun initData(){

        mData = ArrayList<DrInfEntity>()
        taskAdapter = RecordTaskAdapter(activity as Activity,mData)
        binding?.rv?.layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
        binding?.rv?.adapter = taskAdapter
        // The first request is made before the observer is attached. If its result is posted
        // first, LiveData still hands the latest value to the observer once the observer is
        // active.
        viewModel?.getDRecordList(mStatus, mPageNo, 10)

        viewModel?.recordInfo?.observe(this, Observer {
            mLottieAnima.dismiss()
            // A non-empty page shows the list. Page 1 replaces mData, and later pages are added
            // after the existing rows, each item wrapped in a DrInfEntity with the constant 3.
            if(it.data.drInfoList != null && it.data?.drInfoList!!.isNotEmpty()) {
                binding?.rv?.visibility = View.VISIBLE
                binding?.loadingPage?.visibility = View.GONE
                if(mPageNo == 1){
                    mData?.clear()
                }

                for (i in 0..it.data.drInfoList!!.size-1){
                    val item = it.data.drInfoList?.get(i)

                    mData?.add( DrInfEntity(3, item!!))
                }
                taskAdapter.replaceData(mData!!)
            } else {

                // A null or empty page shows the empty state only when nothing is listed yet, or
                // when page 1 came back empty and the old rows are cleared. An empty later page,
                // say page 3, keeps the current rows, and mPageNo stays at 3.
                if(mData?.size == 0) {
                    binding?.rv?.visibility = View.GONE
                    binding?.loadingPage?.visibility = View.VISIBLE
                    binding?.loadingPage?.loadingEmpty()
                }else if(mData?.size!! > 0 && mPageNo == 1){
                    mData?.clear()
                    taskAdapter.replaceData(mData!!)
                    binding?.rv?.visibility = View.GONE
                    binding?.loadingPage?.visibility = View.VISIBLE
                    binding?.loadingPage?.loadingEmpty()
                }

            }
        })


    }

    /**
     * A new bottom sheet is built on each call and stored in bottomSheet so the click handlers can
     * dismiss it. The tv_male and tv_female views are relabelled here to serve as the remote and
     * local options.
     */
    private fun showSelectRecord(context: Context,item: DrInf){

        bottomSheet = BottomSheetDialog(context,R.style.BottomSheetDialog)
        bottomSheet.setCancelable(true)
        val v: View = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null)
        bottomSheet.setContentView(v)
        val tvRemote = v.findViewById<TextView>(R.id.tv_male)
        val tvLocal = v.findViewById<TextView>(R.id.tv_female)
        val tvCancel = v.findViewById<TextView>(R.id.tv_cancel)

        tvRemote.text = resources.getString(R.string.c0010)
        tvLocal.text = resources.getString(R.string.c0011)

        // Both options pass the same extras as the direct status-0 path; they differ only in
        // record_type.
        tvRemote.setOnClickListener {
            if (ClickCheck.isFastClick()) {
                var intent = Intent(context, EnvironmentMonitorActivity::class.java)
                intent.putExtra("record_type",Const.RECORD_TYPE_REMOTE)
                intent.putExtra("taskType",item.currTaskType)
                intent.putExtra("drId", item.drId)
                intent.putExtra("productName", item.productName)
                // The sheet is dismissed before the activity starts.
                bottomSheet.dismiss()
                startActivity(intent)
            }
        }

        tvLocal.setOnClickListener {
            if (ClickCheck.isFastClick()) {
                var intent = Intent(context, EnvironmentMonitorActivity::class.java)
                intent.putExtra("record_type",Const.RECORD_TYPE_LOCAL)
                intent.putExtra("taskType",item.currTaskType)
                intent.putExtra("drId", item.drId)
                intent.putExtra("productName", item.productName)
                bottomSheet.dismiss()
                startActivity(intent)
            }
        }

        // Cancel only closes the sheet; nothing is started.
        tvCancel.setOnClickListener {
            if (ClickCheck.isFastClick()) {
                bottomSheet.dismiss()
            }
        }
        bottomSheet.show()
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentTaskBinding {
        return FragmentTaskBinding.inflate(inflater!!,container,false)
    }

    override fun createViewModel(): RecordTaskViewModel {
        return RecordTaskViewModel()
    }

    override fun showLoadingUI(isShow: Boolean?) {
    }

    override fun showEmptyUI(isShow: Boolean?) {

    }

    /**
     * With no rows listed, the error replaces the list with the loading page's failure state,
     * whether or not the message equals the fixed network-error text. With rows present, the rows
     * stay, a toast is shown, and a page above 1 is stepped back.
     */
    override fun showError(isShow: String?) {

        LogUtil.d("-------showError $isShow")
        if (mData?.isEmpty() == true) {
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
            if (mPageNo > 1) {
                mPageNo--
            }
            ToastUtils.showToast(activity?.baseContext!!, resources.getString(R.string.c00157))
        }

    }

    //在主线程执行
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: MessageBean) {
        LogUtil.d("onEvent ================")
        mPageNo = 1
        viewModel?.getDRecordList(mStatus, mPageNo, 10)
    }

    /**
     * This unregister pairs with the register in initialize; without it, the bus would keep a
     * reference to the destroyed fragment and keep calling onEvent.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
