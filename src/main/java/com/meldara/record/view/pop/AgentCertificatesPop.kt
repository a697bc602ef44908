/*
 * A full-screen popup that shows one certificate file for a ShowIdStep and keeps its state in step
 * with the actions the step reports. Each ActionModel goes through handleActionModel. Type 1 may
 * play voice. For type 4, status 1 loads the file for the action's seq, status 2 copies the
 * owner's scroll position for non-owners, and status 4 with code 1 reports a problem. The owner's
 * scroll offsets are throttled and sent as a fraction of mWidth, and each receiver multiplies that
 * fraction by its own mWidth. initView must run first in onCreate because the later init steps use
 * the views it looks up.
 */
package com.meldara.record.view.pop

import android.content.Context
import android.view.View
import android.widget.TextView
import com.meldara.common.isVisible
import com.meldara.common.utils.ClickCheck
import com.meldara.common.utils.CommonUtil
import com.meldara.common.utils.DisplayUtils
import com.meldara.common.utils.ToastUtils
import com.meldara.common.utils.log.LogUtil
import com.meldara.record.R
import com.meldara.record.entity.AgentEntity
import com.meldara.record.room.adapter.AgentShowAdapter
import com.meldara.record.util.BusinessRuleUtils
import com.meldara.record.util.LottieAnimationUtils
import com.meldara.record.view.OnRecyclerViewScrollListener
import com.meldara.record.view.PopTitleBarView
import com.meldara.record.view.ScrollToRecyclerView
import com.meldara.record.view.ShadowBtView
import com.meldara.room.task.action.ActionModel
import com.meldara.room.task.step.ShowIdStep
import com.meldara.room.task.step.StepListener
import com.meldara.room.util.Point
import com.meldara.xpopup.XPopup
import com.meldara.xpopup.impl.FullScreenPopupView
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * width is the full popup width, mElapsedMs seeds the title bar chronometer, and mStep supplies
 * the text, the file config, the owner and agent flags, and the action stream.
 */
class AgentCertificatesPop(context: Context, width: Int, private val mElapsedMs: Long,val mStep : ShowIdStep) :
        FullScreenPopupView(context) {

    /**
     * A first estimate of the list width, which is the given width minus 238dp. It is replaced by
     * the measured width after layout and is the scale used to convert scroll offsets to and from
     * ratios.
     */
    private var mWidth = width - DisplayUtils.dp2px(context, 238f)

    private lateinit var mDisposable2: Disposable
    /**
     * Becomes true once the list reaches the bottom, or once the image loads with nothing left to
     * scroll. Until then the OK button only shows a toast.
     */
    private var mReadFinish = false
    /**
     * While this is true, incoming step actions are ignored. onShow clears it and onDismiss sets
     * it.
     */
    private var mDismissed = false

    private lateinit var tvContent: TextView
    private lateinit var vTouchBack: View
    private lateinit var popTitleBar: PopTitleBarView

    private lateinit var recyclerView: ScrollToRecyclerView

    private lateinit var vTouchRV: View

    private lateinit var tvHasProblem: ShadowBtView
    private lateinit var tvOk: ShadowBtView
    private lateinit var agentShowAdapter: AgentShowAdapter
    private val agentEntity = ArrayList<AgentEntity>()
    private var listener: AgentEntity.LoadingImgListener? = null

    private lateinit var mLottieAnima: LottieAnimationUtils
    private lateinit var mClickListener: ViewClickListener
    /**
     * Set by a type 4, status 1 action and null until then. While it is null, OK, the problem
     * confirmation and scroll dispatch do nothing.
     */
    var currentActionModel : ActionModel ?= null

    override fun onCreate() {
        super.onCreate()
        initView()
        initListener()
        initConfig()
        initObserver()
        initRecyclerListener()

    }

    override fun onShow() {
        super.onShow()
        mDismissed = false
    }

    override fun onDismiss() {
        mDismissed = true
        // Guards against a dismiss that arrives before initView has created the animation helper.
        if (this::mLottieAnima.isInitialized) {
            mLottieAnima.dismiss()
        }

        super.onDismiss()
    }


    /**
     * back is called only when the record room is an agent. hasProblem is called when a remote
     * status 4 action carries code 1.
     */
    interface ViewClickListener {
        /**
         * 返回
         */
        fun back()

        fun hasProblem(showIdStep:ShowIdStep)
    }

    fun setClick(viewClickListener: ViewClickListener) {
        mClickListener = viewClickListener
    }

    private fun initView() {
        mLottieAnima = LottieAnimationUtils(context)
        tvContent = findViewById(R.id.tv_content)
        vTouchBack = findViewById(R.id.v_touch_back)
        popTitleBar = findViewById(R.id.popTitleBar)
        recyclerView = findViewById(R.id.rv_files)
        vTouchRV = findViewById(R.id.v_touch_rv)
        tvHasProblem = findViewById(R.id.tv_has_problem)
        tvOk = findViewById(R.id.tv_ok)

        tvContent.text = mStep.playText
        // Runs after layout so that measuredWidth is real. Owner and viewer both scale scroll
        // ratios by this value, so it must be set before scroll sync can line up.
        recyclerView.post {
            val oldWidth = mWidth
            mWidth = recyclerView.measuredWidth
            LogUtil.d("Dragon", "原width=$oldWidth   新mWidth=$mWidth")
        }

    }

    private fun initConfig() {
        //修改 代办中标题
        val tvTitle = popTitleBar.findViewById<TextView>(R.id.tv_title)
        val tvHint = popTitleBar.findViewById<TextView>(R.id.tv_hint)
        BusinessRuleUtils.changeTitle(tvTitle, tvHint,mStep)
        // Only the step owner can use the problem and OK buttons. Clicks from other users are also
        // rejected in the click handlers.
        tvHasProblem.setEnable(mStep.isOwner)
        tvOk.setEnable(mStep.isOwner)
        // The empty click listener set in initListener makes this view consume taps. After a file
        // loads, it stays visible only for non-owners.
        vTouchRV.isVisible(true)

        popTitleBar.setClockVisible(true)

        // The chronometer starts from the elapsed time passed in, and only in agent rooms.
        if (mStep.recordRoom.isAgent) {
            popTitleBar.setChronometerVisible(true)
            popTitleBar.setChronometerTime(mElapsedMs)
        }

    }

    private fun initListener() {
        mStep.addListener(object : StepListener {
            override fun actionChanged(actionModel: ActionModel) {
                if (!mDismissed) {
                    handleActionModel(actionModel)
                }
            }
        })



        vTouchBack.setOnClickListener {
            // The handler continues only when ClickCheck.isFastClick returns true.
            if (ClickCheck.isFastClick()) {
                if (mStep.recordRoom.isAgent) {

                    mClickListener.back()

                }

            }
        }

        tvHasProblem.setOnClickListener {
            if(!mStep.isOwner)return@setOnClickListener

            if (ClickCheck.isFastClick()) {
                showStopRecord(context.getString(R.string.c0046), context.getString(R.string.c0047), context.getString(R.string.c0048))
            }
        }
        tvOk.setOnClickListener {
            if(!mStep.isOwner)return@setOnClickListener

            if (!mReadFinish) {
                ToastUtils.showToast(context, R.string.c00217)//请先阅读完再点击
                return@setOnClickListener
            }
            if (ClickCheck.isFastClick()) {
                // The loading animation started here is dismissed when the next status 1 action
                // arrives and loads a file.
                currentActionModel?.let { actionModel ->
                    mLottieAnima.show()
                    mStep.check(actionModel)

                }
            }
        }

        // If the loaded image fits without vertical scrolling, onBottom never fires. Checking here
        // marks the file as read in that case.
        listener = object : AgentEntity.LoadingImgListener {
            override fun success() {
                if (!recyclerView.canScrollVertically(1)) {
                    mReadFinish = true
                    tvOk.setEnable(mStep.isOwner)
                }
            }

        }

        vTouchRV.setOnClickListener {

        }
    }


    private fun initRecyclerListener() {
        agentShowAdapter = AgentShowAdapter()
        recyclerView.setAdapter(agentShowAdapter)
        // The callback fires at most once per 200ms. The y offset is divided by mWidth: y=540 with
        // mWidth=1080 sends 0.5, and a viewer with mWidth=720 then scrolls to 360.
        val onScroll = CommonUtil.throttle({ point:Point ->
            currentActionModel?.let { am ->
                mStep.dispatchScrollPosition(am, point.x.toFloat(), point.y.toFloat() / mWidth)
            }

        }, 200)//200MS中只触发一次

        // Only the owner broadcasts its scroll position. Other users follow it through status 2
        // actions.
        if(mStep.isOwner){
            recyclerView.setRecyclerScrollListener {
                LogUtil.d("Dragon", "y=${it}  mWidth=$mWidth  相除=${ (it.toFloat()/mWidth) }")
                onScroll.invoke(Point(0,it))
            }
        }


        // Every user can reach the bottom, but the OK button is enabled only for the owner.
        recyclerView.addOnScrollListener(object : OnRecyclerViewScrollListener() {
            override fun onBottom() {
                super.onBottom()
                mReadFinish = true
                tvOk.setEnable(mStep.isOwner)
            }
        })


    }

    private fun handleActionModel(actionModel: ActionModel) {
        fun disposePlayVoice(actionModel: ActionModel, pop: AgentCertificatesPop) {
            // Voice plays only for status 1 actions in agent rooms.
            if (actionModel.status == 1 && pop.mStep.recordRoom.isAgent) {
                pop.mStep.playVoice(actionModel)

            }
        }

        fun disposeShowId(actionModel: ActionModel, pop: AgentCertificatesPop) {
            LogUtil.d("ActionModel handleActionModel ${Gson().toJson(actionModel)}")
            when (actionModel.status) {
                1 -> {
                    pop.currentActionModel = actionModel
                    pop.mLottieAnima.dismiss()
                    // Looks up the file by the action's seq in the certificate config. If the
                    // config or its file list is null, the URL is an empty string.
                    val url = pop.mStep.certificateCfg?.showFileList?.get(actionModel.seq)?.url ?: ""
                    pop.agentEntity.clear()
                    pop.agentEntity.add(AgentEntity(url, 0, listener = pop.listener))
                    pop.agentEntity.add(AgentEntity("", 0, 2))
                    pop.agentShowAdapter.setNewData(pop.agentEntity)
                    pop.vTouchRV.isVisible(!pop.mStep.isOwner)
                    // A zero-second timer that scrolls the newly loaded list back to offset 0 on
                    // the main thread.
                    pop.delayScroll(0)
                }
                2 -> {


                    // Only viewers apply the scroll, and only when it belongs to the file
                    // currently shown. Positions for a different seq are dropped.
                    if(!pop.mStep.isOwner && pop.currentActionModel?.seq == actionModel.seq){
                        // A missing y becomes 0. Going through toString means both numeric and
                        // string values in ext are parsed.
                        val y = ((actionModel.ext?.get("y") ?: 0).toString().toFloat())
                        LogUtil.d("Dragon", "y=${y}  mWidth=${pop.mWidth}  相乘=${ pop.mWidth*y }")
                        pop.recyclerView.scrollTo(0,(y * pop.mWidth).toInt())
                    }

                }
                4 -> {
                    actionModel.ext?.get("code")?.let { code ->
                        if (code == 1) {
                            if(pop.mStep.recordRoom.isAgent) {
                                pop.mClickListener.hasProblem(pop.mStep)
                            }
                        }
                    }
                }

            }
        }

        // Action types other than 1 and 4 are ignored.
        when (actionModel.type) {
            1 -> disposePlayVoice(actionModel, this)
            4 -> disposeShowId(actionModel, this)

        }
    }

    /**
     * delaySeconds is in seconds, and y is the offset to scroll to once the timer fires.
     */
    private fun delayScroll(delaySeconds: Long,y : Int = 0) {
        Observable.timer(delaySeconds, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                        mDisposable2 = d
                    }

                    override fun onNext(t: Long) {
                        LogUtil.d("onNext t $t")
                        // The timer emits once, so the subscription is released as soon as the
                        // value arrives.
                        mDisposable2.dispose()

                        // A touch listener that returns false lets the RecyclerView keep handling
                        // touches normally.
                        recyclerView.setOnTouchListener { _, _ -> false }
                        recyclerView.scrollTo(0,y)
                    }

                    override fun onError(e: Throwable) {
                    }
                }

                )
    }

    /**
     * Result 1 just closes the dialog. Any other result reports a problem on the current action,
     * if there is one, and then closes it.
     */
    private fun showStopRecord(content: String, cancel: String, confirm: String) {
        val stopRecordPop = StopRecordPop(context, content, cancel, confirm)
        stopRecordPop.setClick(object : StopRecordPop.ViewClickListener {
            override fun onClick(rId: Int) {
                when (rId) {
                    1 -> {
                        stopRecordPop.dismiss()
                    }
                    else -> {
                        currentActionModel?.let { mStep.hasProblem(it) }
                        stopRecordPop.dismiss()
                    }
                }
            }
        })
        // Builds a 300dp-wide dialog with no animation that is destroyed on dismiss and can be
        // closed with back or an outside tap.
        XPopup.Builder(context).isDestroyOnDismiss(true).dismissOnBackPressed(true)
                .dismissOnTouchOutside(true).popupWidth(DisplayUtils.dp2px(context, 300f))
                .shadowBgColor(resources.getColor(R.color.color_70_282A35))
                .animationDuration(0)
                .asCustom(stopRecordPop).show()
    }

    private fun initObserver() {
    }

    override fun getImplLayoutId(): Int {
        return R.layout.pop_agent_certificates
    }

}
