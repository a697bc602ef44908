/*
 * Shows a paged list of recording tasks fetched through RecordTaskViewModel and sends taps to a
 * detail screen or to EnvironmentMonitorActivity. initialize registers with EventBus, builds the
 * adapter and requests status 3, page 1, ten rows. The recordInfo observer then fills or clears
 * the shared mData list, depending on mPageNo. Pull-to-refresh, load-more, retry and incoming
 * MessageBean events all request the current mPageNo, and showError steps mPageNo back after a
 * failed later page.
 */
package com.meldara.record.main.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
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

class TaskFragment : BaseViewBindFragment<FragmentTaskBinding, RecordTaskViewModel>() {
    private lateinit var taskAdapter: RecordTaskAdapter
    /**
     * Backing list given to the adapter when it is built; the observer changes it and then passes
     * it to replaceData.
     */
    private lateinit var mData: ArrayList<DrInfEntity>
    lateinit var mLottieAnima: LottieAnimationUtils

    /**
     * Status sent with every list request; nothing in this class changes it from 3.
     */
    private var mStatus = 3
    private var mPageSize = 1
    /**
     * Page being requested, starting at 1. Refresh and events reset it to 1, load-more adds 1, and
     * a failed later page subtracts 1. The observer treats page 1 as a fresh list.
     */
    private var mPageNo = 1
    lateinit var bottomSheet: BottomSheetDialog
    private var mUIDisplayer: UIDisplayer?= null
    override fun initialize(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        // initData must run before setListener, because setListener uses the lateinit taskAdapter
        // that initData creates.
        initData()
        setListener()

        mUIDisplayer = UIDisplayer()
        mUIDisplayer?.bind(binding?.imageView, binding?.bar, binding?.outputInfo, activity)
        mLottieAnima = LottieAnimationUtils(activity)
    }

    private fun setListener() {
        taskAdapter.setOnItemClickListener { adapter, view, position ->  //处理一下点击事件
            if (!NetworkUtil.isAvailable(activity?.baseContext!!)){
                ToastUtils.showToast(activity?.baseContext!!,resources.getString(R.string.c00157))
                return@setOnItemClickListener
            }
            //跳转 记录详情页面
            if (ClickCheck.isFastClick()){
                // Rows are DrInfEntity objects, the wrapper the observer adds, so drId is read
                // from the wrapped data.
                val item = adapter.data[position] as DrInfEntity
                val intent=Intent(context,RecordDetailActivity ::class.java)
                intent.putExtra("drId",item.data.drId)
                startActivity(intent)

            }

        }
        //录制点击事件
        taskAdapter.setITaskClick(object : RecordTaskAdapter.ITaskClick{
            override fun local(item: DrInf) {
                if (NetworkUtil.isAvailable(activity?.baseContext!!)){
                    if (ClickCheck.isFastClick()){
                        // Status 0 starts a local recording at once. Any other status opens the
                        // bottom sheet, where the user picks remote or local.
                        if (item.status == 0){
                            val intent=Intent(context,EnvironmentMonitorActivity::class.java)
                            intent.putExtra("record_type",Const.RECORD_TYPE_LOCAL)
                            intent.putExtra("taskType",item.currTaskType)
                            intent.putExtra("drId",item.drId)
                            intent.putExtra("productName",item.productName)
                            startActivity(intent)
                        }else{
                            showSelectRecord(activity!!,item)
                        }
                    }

                }else{
                    ToastUtils.showToast(activity?.baseContext!!,resources.getString(R.string.c00157))
                }

            }

            override fun remote(item: DrInf,position:Int) {
                if (NetworkUtil.isAvailable(activity?.baseContext!!)){
                    if (ClickCheck.isFastClick()){
                        // Only status 0 starts a remote recording from this callback.
                        if (item.status == 0){
                            val intent=Intent(context,EnvironmentMonitorActivity::class.java)
                            intent.putExtra("record_type",Const.RECORD_TYPE_REMOTE)
                            intent.putExtra("taskType",item.currTaskType)
                            intent.putExtra("drId",item.drId)
                            intent.putExtra("productName",item.productName)
                            startActivity(intent)

                        }else if (item.status == 1){

                        }else if (item.status == 2){
                        }else if (item.status == 3){

                        }
                    }

                }else{
                    ToastUtils.showToast(activity?.baseContext!!,resources.getString(R.string.c00157))
                }

            }
        })


        //下拉刷新
        binding?.ivRefresh?.setOnRefreshListener({ refreshla ->
            activity?.window?.decorView?.postDelayed({
                refreshla.finishRefresh()
                // Going back to page 1 makes the observer clear mData before it adds the new rows.
                mPageNo = 1
                viewModel?.getDRecordList(mStatus,mPageNo,10)
            },2000)
        })
        //加载更多
        binding?.ivRefresh?.setOnLoadMoreListener({ refreshla ->
            activity?.window?.decorView?.postDelayed({
                refreshla.finishLoadMore()
                // The page advances before the request. If the request fails while rows exist,
                // showError steps it back.
                mPageNo += 1
                viewModel?.getDRecordList(mStatus,mPageNo,10)
            },2000)
        })
        //加载错误后重试
        binding?.loadError?.setTvRetryClick({
            if (ClickCheck.isFastClick()){
                mLottieAnima.show()
                // Retry reuses mPageNo as it stands; showError has already stepped a failed
                // load-more back, so the next load-more asks again for the page that failed.
                viewModel?.getDRecordList(mStatus,mPageNo,10)
            }
        })
    }

    private fun initData() {
        mData = ArrayList()
        // The adapter is built around mData, the list the observer later passes to replaceData.
        taskAdapter = activity?.let { RecordTaskAdapter(it, mData) }!!
        binding?.rv?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        binding?.rv?.adapter = taskAdapter
        // 获取数据
        viewModel?.getDRecordList(mStatus,mPageNo,10)
        // observe(this) ties delivery to the fragment's lifecycle; each result first hides the
        // loading animation.
        viewModel?.recordInfo?.observe(this) {
            mLottieAnima.dismiss()
            // For a non-empty result, page 1 replaces the rows and later pages append them, each
            // wrapped as DrInfEntity with type 3. Example: ten rows from page 1 plus seven from
            // page 2 leave 17 rows.
            if (it.data.drInfoList != null && it.data.drInfoList.isNotEmpty()){
                binding?.rv?.visibility = View.VISIBLE
                binding?.loadingPage?.visibility = View.GONE
                if (mPageNo == 1)
                    mData.clear()
                for(inf in 0 until it.data.drInfoList.size){
                    mData.add(DrInfEntity(3,it.data.drInfoList[inf]))
                }
                taskAdapter.replaceData(mData)
            }else{
                // For an empty or null result: with no rows, the empty page shows. With rows on
                // page 1, they are cleared and the empty page shows. With rows on a later page,
                // the list stays and mPageNo keeps its advanced value.
                if (mData.size == 0){
                    binding?.rv?.visibility = View.GONE
                    binding?.loadingPage?.visibility = View.VISIBLE
                    binding?.loadingPage?.loadingEmpty()
                }else if(mData.size > 0 && mPageNo == 1){  //分两种情况： 1.当数据是0时，2.当数据初次获取时，展示的界面
                    mData.clear()
                    taskAdapter.replaceData(mData)
                    binding?.rv?.visibility = View.GONE
                    binding?.loadingPage?.visibility = View.VISIBLE
                    binding?.loadingPage?.loadingEmpty()
                }
            }
        }

    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentTaskBinding {
        return FragmentTaskBinding.inflate(inflater!!,container,false)
    }

    override fun createViewModel(): RecordTaskViewModel {
       return RecordTaskViewModel()
    }

    override fun showEmptyUI(isShow: Boolean?) {
    }

    override fun showLoadingUI(isShow: Boolean?) {

    }
    override fun showError(isShow: String?) {
        LogUtil.d("-------showError")
        // Empty mData means no rows are on screen yet, so the failure page takes the list's place.
        // Either branch dismisses the animation and shows the same failure text.
        if (mData.isEmpty())   //下拉刷新  //第一次请求
        {
            if (isShow.equals("网络异常，请检查网络后重试")){
                mLottieAnima.dismiss()
                binding?.rv?.visibility = View.GONE
                binding?.loadingPage?.visibility = View.VISIBLE
                binding?.loadingPage?.loadingFail("网络连接失败")
            }else{
                LogUtil.d("nett---2")
                mLottieAnima.dismiss()
                binding?.loadingPage?.visibility = View.VISIBLE
                binding?.rv?.visibility = View.GONE
                binding?.loadingPage?.loadingFail("网络连接失败")
            }

        }else{ //加载更多
            // Rows stay visible, and the page steps back but never below 1. Example: a load-more
            // for page 3 fails, mPageNo returns to 2, and the next load-more asks for page 3
            // again.
            if (mPageNo > 1) {
                mPageNo--
            }
            ToastUtils.showToast(activity?.baseContext!!,resources.getString(R.string.c00157))
        }

    }

    /**
     * The c0010 choice starts EnvironmentMonitorActivity with record_type 2, the c0011 one with 1.
     */
    private fun showSelectRecord(activity: Context,data:DrInf){
        // Each call builds a new dialog and stores it in bottomSheet, so the handlers below
        // dismiss the one that was just shown.
        bottomSheet = BottomSheetDialog(activity, R.style.BottomSheetDialog)
        bottomSheet.setCancelable(true)
        val inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_layout, null)
        bottomSheet.setContentView(inflate)
        // tv_male carries the remote choice and tv_female the local one; only their texts are set
        // here.
        val tvRemote = inflate.findViewById<TextView>(R.id.tv_male)
        val tvLocal = inflate.findViewById<TextView>(R.id.tv_female)
        val tvCancel = inflate.findViewById<TextView>(R.id.tv_cancel)
        tvRemote.text = resources.getString(R.string.c0010)
        tvLocal.text = resources.getString(R.string.c0011)

        tvRemote.setOnClickListener {
            if (ClickCheck.isFastClick()){
                val intent=Intent(activity,EnvironmentMonitorActivity::class.java)
                intent.putExtra("record_type",Const.RECORD_TYPE_REMOTE)
                intent.putExtra("taskType",data.currTaskType)
                intent.putExtra("drId",data.drId)
                intent.putExtra("productName",data.productName)
                // The sheet is dismissed before the new activity starts, so it is not left open
                // behind it.
                bottomSheet.dismiss()
                startActivity(intent)
            }
        }

        tvLocal.setOnClickListener {
            if (ClickCheck.isFastClick()){
                val intent=Intent(activity,EnvironmentMonitorActivity::class.java)
                intent.putExtra("record_type",Const.RECORD_TYPE_LOCAL)
                intent.putExtra("taskType",data.currTaskType)
                intent.putExtra("drId",data.drId)
                intent.putExtra("productName",data.productName)
                bottomSheet.dismiss()
                startActivity(intent)
            }
        }

        tvCancel.setOnClickListener {
            if (ClickCheck.isFastClick()){
                bottomSheet.dismiss()
            }
        }
        bottomSheet.show()
    }

    /**
     * Runs on the main thread, like the other listeners that change mPageNo, so page updates do
     * not run concurrently.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: MessageBean) {
        LogUtil.d("onEvent ================")
        // Each MessageBean reloads page 1 with page size 10; mPageNo goes back to 1 so the
        // observer replaces the rows.
        mPageNo = 1
        viewModel?.getDRecordList(mStatus,mPageNo,10)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in initialize, so no MessageBean reaches this fragment
        // after it is destroyed.
        EventBus.getDefault().unregister(this)
    }
    companion object{
        /**
         * Creates a TaskFragment with an empty arguments Bundle.
         */
        fun newInstance(status:Int) =
            TaskFragment().apply {
                arguments = Bundle().apply { }
            }
    }
}
