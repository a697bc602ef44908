/*
 * Shows a file to read as a vertical list of page images in a full-screen popup, and keeps the
 * confirm button locked until the reader has scrolled to the bottom (forced-read mode) or a
 * countdown has run out. Actions from the ReadFileStep listener drive it. A type 5, status 1
 * action loads the file at its seq and becomes the current action. Status 2 actions carry the
 * owner's scroll ratio and move a non-owner's list. On the owner side, throttled scroll offsets go
 * back through the step as ratios of mWidth. Detaching the popup stops the countdown and the
 * chronometer.
 */
package com.meldara.record.view.pop

import android.content.Context
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.Chronometer
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.meldara.common.utils.CommonUtil
import com.meldara.common.utils.DisplayUtils
import com.meldara.common.utils.ToastUtils
import com.meldara.common.utils.log.LogUtil
import com.meldara.record.R
import com.meldara.record.entity.FileEntity
import com.meldara.record.room.adapter.FileShowAdapter
import com.meldara.record.util.BusinessRuleUtils
import com.meldara.record.util.LottieAnimationUtils
import com.meldara.record.view.OnRecyclerViewScrollListener
import com.meldara.record.view.ScrollToRecyclerView
import com.meldara.record.view.ShadowBtView
import com.meldara.room.task.action.ActionModel
import com.meldara.room.task.step.ReadFileStep
import com.meldara.room.task.step.StepListener
import com.meldara.room.util.Point
import com.meldara.xpopup.impl.FullScreenPopupView

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

/**
 * mTimeStr must be "mm:ss" because setTimeView splits it on ':'. width, less 222dp, becomes the
 * scroll scale mWidth.
 */
class FileReadPop(context: Context, private val mTimeStr: String, width: Int, private val mReadFileStep: ReadFileStep) :
    FullScreenPopupView(context) {
    private lateinit var recyclerView: ScrollToRecyclerView
    private lateinit var tvReadTips: TextView
    private lateinit var tvChronometer: Chronometer
    private lateinit var viewOwner: Button
    private lateinit var tvOK: ShadowBtView
    private lateinit var back: RelativeLayout
    /**
     * Set only when the countdown reaches zero, and cleared on each file load; handleReadAndSign
     * checks it when reading is not forced.
     */
    private var isTimeEnd = false
    /**
     * Set by onBottom in either mode and cleared on each forced-read file load; it gates
     * readFinish in forced mode.
     */
    private var mReadFinish = false


    //待阅读文件数
    private var mDocuments: Int = 0


    private lateinit var mLottieAnima: LottieAnimationUtils

    //定时器
    private lateinit var mCountDownDisposable: Disposable
    private lateinit var mScrollDisposable: Disposable
    private lateinit var fileAdapter: FileShowAdapter

    //题图  移动距离
    private var mWidth: Int = width - DisplayUtils.dp2px(context, 222f)
    private val isOwner: Boolean = mReadFileStep.isOwner

    private lateinit var mViewClickListener: ViewClickListener
    private var canScroll = false
    private val fileEntity = arrayListOf<FileEntity>()
    /**
     * Null until the first type 5, status 1 action arrives; until then scroll dispatch and the
     * confirm button do nothing.
     */
    private var mCurrentActionModel: ActionModel? = null


    override fun getImplLayoutId(): Int = R.layout.pop_read_file


    /**
     * The init calls depend on the views that initView finds, so initView must run first.
     */
    override fun onCreate() {
        super.onCreate()
        initView()
        initConfig()
        initData()
        // Only the agent side shows the running chronometer.
        if (mReadFileStep.recordRoom.isAgent)
            setTimeView()
        setListener()
        setRecyclerListener()
    }

    /**
     * Must be called before an agent taps back, since the click handler reads this lateinit field
     * and an unset value throws.
     */
    fun setClick(viewClickListener: ViewClickListener) {
        mViewClickListener = viewClickListener
    }


    private fun initView() {
        mLottieAnima = LottieAnimationUtils(context)
        tvOK = findViewById(R.id.tv_ok)
        recyclerView = findViewById(R.id.rv_files)
        tvReadTips = findViewById(R.id.tv_readTips)
        back = findViewById(R.id.back)
        tvChronometer = findViewById(R.id.chronometer)
        viewOwner = findViewById(R.id.view_ower)
    }

    private fun initConfig() {
        val readCfg = mReadFileStep.readCfg
        var signStr = ""
        var forceReadStr = ""
        if (readCfg != null) {
            val subsegment = mReadFileStep.subsegment
            // The sign suffix appears only when there is exactly one file and the subsegment type
            // is 4 or 5. The seconds text is appended only when reading is not forced.
            if (readCfg.readFileList.size == 1 && subsegment != null &&
                (subsegment.type == 4 || subsegment.type == 5)
            ) {
                signStr = "，去签字"
            }
            if (!readCfg.forceRead) {
                forceReadStr = mReadFileStep.readCfg?.forceReadTime.toString()
            }
        }
        tvOK.setText(context.getString(R.string.c0036, "$signStr$forceReadStr"))
        tvReadTips.setText(mReadFileStep.playText)
        val manager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.setLayoutManager(manager)
        // Non-owners get viewOwner shown over the content.
        if (!isOwner) {
            viewOwner.visibility = View.VISIBLE
        }
        BusinessRuleUtils.changeTitle(
            findViewById(R.id.tv_title),
            findViewById(R.id.tv_hint),
            mReadFileStep
        )

    }

    private fun initData() {
        val readCfg = mReadFileStep.readCfg
        mDocuments = readCfg?.readFileList?.size ?: 0
        fileAdapter = FileShowAdapter()
        recyclerView.setAdapter(fileAdapter)
    }


    private fun setTimeView() {
        // Example: "02:30" gives 2*60 + 30 = 150 seconds, so base is set 150000 ms in the past and
        // the chronometer counts up from 02:30. Any input without two numeric parts throws.
        val list = mTimeStr.split(":")
        val elapsedSeconds = list[0].toLong() * 60 + list[1].toLong()
        tvChronometer.visibility = View.VISIBLE
        tvChronometer.base = SystemClock.elapsedRealtime() - elapsedSeconds * 1000
        tvChronometer.format = "%s"
        tvChronometer.start()
    }

    private fun setListener() {
        mReadFileStep.addListener(object :
            StepListener {
            // Every action the step reports goes through handleActionModel.
            override fun actionChanged(actionModel: ActionModel) {

                handleActionModel(actionModel)

            }
        })
        back.setOnClickListener {
            val listener = mViewClickListener
            // Taps on back are ignored unless this side is the agent.
            if (mReadFileStep.recordRoom.isAgent)
                listener.back()
        }
        tvOK.setOnClickListener {
            handleReadAndSign()
        }
    }


    private fun setRecyclerListener() {
        // Calls are throttled to one every 200 ms. An offset of 207 with mWidth 414 is sent as y =
        // 0.5, tagged with the current action.
        val onScroll = CommonUtil.throttle<Point>({
            mCurrentActionModel?.let { model ->
                mReadFileStep.dispatchScrollPosition(
                    model,
                    it.x.toFloat(),
                    it.y.toFloat() / mWidth
                )
            }
        }, 200)
        // Only the owner sends its scroll position; others only follow it.
        if (isOwner) {
            recyclerView.setRecyclerScrollListener {

                onScroll.invoke(Point(0, it));
            }
        }
        recyclerView.addOnScrollListener(object : OnRecyclerViewScrollListener() {
            override fun onBottom() {
                super.onBottom()
                val readCfg = mReadFileStep.readCfg
                if (readCfg != null) {
                    // In forced mode the button is enabled only for the owner, once the end of the
                    // list is reached.
                    if (readCfg.forceRead) {
                        tvOK.setEnable(mReadFileStep.isOwner)
                    }
                }
                mReadFinish = true
            }


        })
    }

    /**
     * Forced mode needs the bottom to be reached, and otherwise shows the c0035 toast. Other modes
     * need the countdown to have ended and do nothing silently before that.
     */
    private fun handleReadAndSign() {
        mCurrentActionModel?.let {
            val readCfg = mReadFileStep.readCfg
            if (readCfg != null && readCfg.forceRead) {
                if (mReadFinish)
                    mReadFileStep.readFinish(it)
                else {
                    ToastUtils.showToast(context, context.getString(R.string.c0035))
                }
            } else {
                if (isTimeEnd) {
                    mReadFileStep.readFinish(it)
                }
            }
        }

    }

    private fun handleActionModel(actionModel: ActionModel) {
        // Type 1 plays voice on the agent side when its status is 1. Type 5 loads a file (status
        // 1) or syncs scrolling (status 2).
        when (actionModel.type) {
            1 -> {
                if (actionModel.status == 1 && mReadFileStep.recordRoom.isAgent) {
                    mReadFileStep.playVoice(actionModel)
                }
            }
            5 -> {
                when (actionModel.status) {
                    1 -> {
                        mCurrentActionModel = actionModel
                        showFile(actionModel)
                    }

                    2 -> {
                        // Matching on seq drops scroll updates meant for a different file. A
                        // missing "y" counts as 0.
                        if (!this.isOwner && actionModel.seq == mCurrentActionModel?.seq) {
                            val y = actionModel.ext?.get("y") ?: 0
                            val parseFloat = y.toString().toFloat()
                            recyclerView.scrollTo(0, (parseFloat * mWidth).toInt())
                        }
                    }

                }
            }
        }
    }

    /**
     * 设置题目内容信息
     * @param actionModel
     */
    private fun showFile(actionModel: ActionModel) {
        // The caller sets mCurrentActionModel to actionModel first, so the seq checks below refer
        // to this same action.
        fileEntity.clear()
        mLottieAnima.show()
        val readCfg = mReadFileStep.readCfg
        // In forced mode the button is enabled at once for the owner, but the bottom still has to
        // be reached. Otherwise the button is disabled and a countdown of forceReadTime seconds
        // starts.
        if (readCfg != null && readCfg.forceRead) {
            tvOK.setEnable(mReadFileStep.isOwner)
            mReadFinish = false
            var signStr = ""
            mCurrentActionModel?.let {
                // The sign suffix is added only on the last file, at index size - 1.
                if (it.seq == readCfg.readFileList.size - 1) {
                    val subsegment = mReadFileStep.subsegment
                    if (subsegment != null &&
                        (subsegment.type == 4 || subsegment.type == 5)
                    ) {
                        signStr = "，去签字"
                    }
                }
            }
            tvOK.setText(context.getString(R.string.c0036, signStr))
        } else {
            isTimeEnd = false
            tvOK.setEnable(false)
            readCfg?.let {
                countDown(it.forceReadTime.toLong())
            }

        }

        // seq indexes readFileList directly. A missing config or image, or an out-of-range seq,
        // throws here.
        val baseUrl = readCfg?.readFileList?.get(actionModel.seq)?.img?.baseUrl!!
        val pageCount = readCfg?.readFileList?.get(actionModel.seq)?.img?.pages!!
        // With 3 pages this builds base1.jpg, base2.jpg and base3.jpg, numbered from 1. With 0
        // pages the list is empty.
        for (i in 1..pageCount) {
            fileEntity.add(FileEntity("$baseUrl$i.jpg", i))
        }
        fileAdapter.setNewData(fileEntity)
        mLottieAnima.dismiss()
        // Consuming every touch blocks manual scrolling until delayScroll releases it.
        recyclerView.setOnTouchListener { _, _ -> true }
        delayScroll(0)
    }


    /**
     * Once the delay has passed, it re-enables touch and resets the list to the top. With 0 it
     * runs on the next main-thread turn.
     */
    private fun delayScroll(delaySeconds: Long) {
        Observable.timer(delaySeconds, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    mScrollDisposable = d
                }

                override fun onNext(t: Long) {
                    LogUtil.d("onNext t $t")
                    mScrollDisposable.dispose()
                    canScroll = true
                    recyclerView.setOnTouchListener { _, _ -> false }
                    recyclerView.scrollTo(0, 0)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }

    private fun countDown(delaySeconds: Long) {
        // Disposes any earlier countdown so that loading a new file restarts the timer instead of
        // running two at once.
        if (::mCountDownDisposable.isInitialized) mCountDownDisposable.dispose()
        // Emits t = 0, 1, 2, ... one second apart, starting immediately.
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    mCountDownDisposable = d
                }

                override fun onNext(t: Long) {
                    val readCfg = mReadFileStep.readCfg
                    // With forceReadTime 10 the label shows 10, 9, ..., 0, reaching 0 after ten
                    // seconds.
                    val secondsLeft = readCfg?.forceReadTime?.minus(t)
                    var signStr = ""
                    if (readCfg != null) {
                        mCurrentActionModel?.let {
                            if (it.seq == readCfg.readFileList.size - 1) {
                                val subsegment = mReadFileStep.subsegment
                                if (subsegment != null &&
                                    (subsegment.type == 4 || subsegment.type == 5)
                                ) {
                                    signStr = "，去签字"
                                }
                            }
                        }

                    }
                    tvOK.setText(context.getString(R.string.c0034, signStr, secondsLeft.toString()))
                    // At zero the button switches to its plain label and is enabled only for the
                    // owner; the timer stops itself.
                    if (secondsLeft == 0L) {
                        isTimeEnd = true
                        tvOK.setText(context.getString(R.string.c0036, signStr))
                        tvOK.setEnable(mReadFileStep.isOwner)
                        mCountDownDisposable.dispose()
                    }
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The isInitialized checks keep this from throwing when no countdown started, or when the
        // view was detached before onCreate ran.
        if (::mCountDownDisposable.isInitialized) mCountDownDisposable.dispose()
        if (::tvChronometer.isInitialized) tvChronometer.stop()
    }

    interface ViewClickListener {
        fun back()
    }
}
