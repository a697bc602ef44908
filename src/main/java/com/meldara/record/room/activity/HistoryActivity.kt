/*
 * Shows a paged list of recordings for one drId taken from the launching intent, asking
 * HistoryViewModel for ten rows per page. initialize calls initView, then initData, then
 * setListener. initData registers with EventBus and requests page one. setListener wires up
 * refresh, load-more, the data observer and item clicks. mPageNumber is shared: the requests set
 * it, and the observer reads it to choose between replacing the rows and appending to them.
 * Tapping a row opens WaitingUploadActivity, and any MessageBean event reloads page one.
 */
package com.meldara.record.room.activity

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldara.common.utils.ClickCheck
import com.meldara.common.utils.ToastUtils
import com.meldara.common.utils.log.LogUtil
import com.meldara.library_base.activity.BaseViewBindActivity
import com.meldara.record.R
import com.meldara.record.databinding.ActivityHistoryBinding
import com.meldara.record.entity.MessageBean
import com.meldara.record.room.adapter.HistoryAdapter
import com.meldara.record.room.adapter.ItemClick
import com.meldara.record.room.entity.Recording
import com.meldara.record.util.LottieAnimationUtils
import com.meldara.record.vm.HistoryViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HistoryActivity : BaseViewBindActivity<ActivityHistoryBinding, HistoryViewModel>() {

    private lateinit var mLottieAnima: LottieAnimationUtils

    var mHistoryAdapter = HistoryAdapter()

    /**
     * Read from the "drId" extra in initData, defaulting to 0, and sent with every page request.
     */
    private var mDrId = 0

    private var mRecords = ArrayList<Recording>()

    /**
     * Must be set before each request, because the observer checks it when the result arrives.
     */
    private var mPageNumber = 1

    /**
     * initView has to run first: initData calls mLottieAnima.show(), which would throw on the
     * uninitialized lateinit otherwise.
     */
    override fun initialize(savedInstanceState: Bundle?) {
        initView()
        initData()
        setListener()
    }

    private fun setListener() {
        binding?.smartRefresh?.setOnRefreshListener {
            // The spinner is closed and the request sent only after a two-second delay; the pull
            // itself does not wait for data.
            window?.decorView?.postDelayed({
                //结束下拉刷新或上拉加载
                it.finishRefresh()
                mPageNumber = 1
                viewModel?.getRecordingList(mDrId, mPageNumber, 10)
            }, 2000)
        }
        binding?.smartRefresh?.setOnLoadMoreListener {
            window?.decorView?.postDelayed({
                //结束下拉刷新或上拉加载
                it.finishLoadMore()
                // For example, page 1 becomes 2, and that page's rows are appended after the first
                // ten.
                mPageNumber++
                viewModel?.getRecordingList(mDrId, mPageNumber, 10)
            }, 2000)
        }

        viewModel?.historyData()?.observe(this) {
            mLottieAnima.dismiss()
            val recordings = it.data?.recordingList
            // A null or empty page returns early, leaving mRecords as it was, and mPageNumber is
            // not moved back.
            if (recordings.isNullOrEmpty()) {
                return@observe
            }
            if (mPageNumber == 1) {
                mRecords.clear()
            }
            mRecords.addAll(recordings)
            // The same accumulated mRecords list is passed to the adapter on every update.
            mHistoryAdapter.setNewData(mRecords)
        }

        binding?.titleBar?.setBtnBackClickListener {
            if (ClickCheck.isFastClick()) {
                finish()
            }
        }

        mHistoryAdapter.setItemClick(object : ItemClick {
            override fun click(drId: Int, taskId: Int) {
                if (ClickCheck.isFastClick()) {
                    // drId and taskId come from the tapped row through the adapter's ItemClick.
                    val intent = Intent(this@HistoryActivity, WaitingUploadActivity::class.java)
                    LogUtil.d("mHistoryAdapter drId $drId task $taskId")
                    intent.putExtra("drId", drId)
                    intent.putExtra("taskId", taskId)
                    startActivity(intent)
                }
            }
        })
    }

    private fun initData() {
        //注册事件
        EventBus.getDefault().register(this)

        mDrId = intent.getIntExtra("drId", 0)
        mLottieAnima.show()
        viewModel?.getRecordingList(mDrId, 1, 10)
    }

    private fun initView() {

        mLottieAnima = LottieAnimationUtils(this)

        binding?.titleBar?.titleText?.text = resources.getString(R.string.c00104)

        binding?.rvHistory?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding?.rvHistory?.adapter = mHistoryAdapter
    }

    override fun getViewBinding(): ActivityHistoryBinding {
        return ActivityHistoryBinding.inflate(layoutInflater)
    }

    override fun showLoadingUI(isShow: Boolean?) {
    }

    override fun showError(isShow: String?) {
    }

    override fun backPress(isShow: Any?) {
    }

    override fun showEmptyUI(isShow: Boolean?) {
    }

    override fun navigate(className: String) {
    }

    override fun createViewModel(): HistoryViewModel {
        return HistoryViewModel()
    }

    /**
     * Closes the loading animation before showing the message.
     */
    override fun toast(content: String) {
        mLottieAnima.dismiss()
        ToastUtils.showToast(this, content)
    }

    /**
     * Any MessageBean reloads the first page, with the same drId, replacing the shown list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) //在ui线程执行
    fun onEvent(messageEvent: MessageBean) {
        LogUtil.d("onEvent ================")
        mPageNumber = 1
        viewModel?.getRecordingList(mDrId, mPageNumber, 10)
    }

    override fun onDestroy() {
        //解除订阅
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
