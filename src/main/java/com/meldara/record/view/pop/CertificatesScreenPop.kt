/*
 * Shows a certificate image full-screen for a ShowIdStep and keeps its position, scale and
 * rotation in step between the owner and the other participants. onCreate binds the views, wires
 * the listeners and starts a chronometer from the passed "minutes:seconds" string. The step sends
 * ActionModel updates through a StepListener. Type 1 plays voice for agents. Type 4 loads the
 * image with Glide into an ImgAdaptive, applies the owner's position patches on non-owner screens,
 * or reports a problem. The owner's rotate, pinch and scroll gestures are mapped through
 * ImgAdaptive and sent back with dispatchPosition.
 */
package com.meldara.record.view.pop

import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.meldara.common.utils.ClickCheck
import com.meldara.common.utils.CommonUtil
import com.meldara.common.utils.DisplayUtils
import com.meldara.common.utils.log.LogUtil
import com.meldara.record.R
import com.meldara.record.util.BusinessRuleUtils
import com.meldara.record.util.LottieAnimationUtils
import com.meldara.record.view.ShadowBtView
import com.meldara.record.view.ZoomScrollLayout
import com.meldara.record.view.ZoomScrollListener
import com.meldara.room.RecordRoom
import com.meldara.room.task.Task
import com.meldara.room.task.action.ActionModel
import com.meldara.room.task.step.ShowIdStep
import com.meldara.room.task.step.StepListener
import com.meldara.room.util.ImgAdaptive
import com.meldara.room.util.ImgData
import com.meldara.room.util.Point
import com.meldara.room.util.Size
import com.meldara.xpopup.XPopup
import com.meldara.xpopup.impl.FullScreenPopupView
import com.google.gson.Gson

/***
 * 证件、证明投屏界面
 */
class CertificatesScreenPop(context: Context, private val mTimeStr: String, internal val mShowIdStep: ShowIdStep, private val mRecordRoom: RecordRoom) : FullScreenPopupView(context), View.OnClickListener {
    private lateinit var tvLast: ShadowBtView
    private lateinit var tvRotate: ShadowBtView
    private lateinit var tvContent: TextView
    private lateinit var tvHasProblem: ShadowBtView
    private lateinit var tvOk: ShadowBtView
    private lateinit var tvChronometer: Chronometer
    private lateinit var mLottieAnima: LottieAnimationUtils
    internal lateinit var mimage: ImageView
    internal lateinit var rlContainer: ZoomScrollLayout
    var currentActionModel: ActionModel? = null
    var mAdaptive: ImgAdaptive? = null
    private lateinit var mViewClickListener: ViewClickListener
    private lateinit var btOnwer: Button
    private lateinit var tvBack: RelativeLayout
    /**
     * Read once when the popup is built.
     */
    var task: Task = mRecordRoom.task
    /**
     * Fixed when the popup is built; every button except back does nothing for a non-owner.
     */
    val isOnwer: Boolean = mShowIdStep.isOwner
    /**
     * Cleared in onShow and set in onDismiss, so the step listener drops actions that arrive while
     * the popup is dismissed.
     */
    private var mDismissed = false

    override fun onCreate() {
        super.onCreate()
        // initView must run first, because setListener and initConfig use the lateinit views it
        // assigns.
        initView()
        setListener()
        initConfig()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.pop_certificates
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_ok -> {
                if (!isOnwer) return
                if (ClickCheck.isFastClick()) {
                    val model = currentActionModel ?: return
                    // The loading animation stays up until the next status 1 or 2 action from the
                    // step dismisses it, or until the popup is dismissed.
                    mLottieAnima.show()
                    mShowIdStep.check(model)
                }
            }

            R.id.tv_last -> {
                if (!isOnwer) return
                if (ClickCheck.isFastClick()) {
                    currentActionModel?.let {
                        // The previous button is only made visible when the current action's seq
                        // is not 0, so it can only be pressed from the second file on.
                        mShowIdStep.prev(it)
                    }
                }
            }

            R.id.tv_rotate -> {
                if (!isOnwer) return
                if (ClickCheck.isFastClick()) {
                    mAdaptive?.let {
                        // The rotation is applied locally first, then dispatched so that other
                        // participants apply the same ImgData as a status 2 patch.
                        val data = it.rotate()
                        rlContainer.rotate(data.rotate)
                        currentActionModel?.let {
                            mShowIdStep.dispatchPosition(it, data)
                        }
                    }
                }
            }

            R.id.tv_has_problem -> {
                if (!isOnwer) return
                // Only the confirm choice of the StopRecordPop reports the problem; see
                // showStopRecord.
                if (ClickCheck.isFastClick()) showStopRecord(
                    context.getString(R.string.c0046),
                    context.getString(R.string.c0047),
                    context.getString(R.string.c0048)
                )
            }

            R.id.back -> {
                LogUtil.d("mShowIdStep.recordRoom.isAgent ${mShowIdStep.recordRoom.isAgent}")
                // Non-owners can use back too, but only on the agent side. setClick must have been
                // called first, or reading the lateinit mViewClickListener throws.
                if (ClickCheck.isFastClick() && mShowIdStep.recordRoom.isAgent) mViewClickListener.back()
            }
        }
    }

    override fun onShow() {
        super.onShow()
        mDismissed = false
    }

    override fun onDismiss() {
        mDismissed = true
        // The isInitialized check stops a throw if the popup is dismissed before initView ran.
        if (::mLottieAnima.isInitialized) mLottieAnima.dismiss()
        super.onDismiss()
    }

    /**
     * Must be called before back is pressed or a status 4 problem arrives, since both use
     * mViewClickListener.
     */
    fun setClick(viewClickListener: ViewClickListener) {
        mViewClickListener = viewClickListener
    }

    private fun initView() {
        mLottieAnima = LottieAnimationUtils(context)
        mimage = findViewById(R.id.image2)
        tvChronometer = findViewById(R.id.chronometer)
        tvRotate = findViewById(R.id.tv_rotate)
        tvLast = findViewById(R.id.tv_last)
        tvContent = findViewById(R.id.tv_content)
        tvHasProblem = findViewById(R.id.tv_has_problem)
        tvOk = findViewById(R.id.tv_ok)
        tvBack = findViewById(R.id.back)
        btOnwer = findViewById(R.id.bt_onwer)
        rlContainer = findViewById(R.id.rl_container)
        //提示文本
        tvContent.text = mShowIdStep.playText
        //隐藏上一个
        tvLast.visibility = View.GONE
        //按钮文本
        tvOk.setText(context.getText(R.string.c0023))
        //当前用户不是操作人
        if (!isOnwer) btOnwer.visibility = View.VISIBLE
        //非操作人不可点击
        tvRotate.setEnable(isOnwer)
        tvLast.setEnable(isOnwer)
        tvHasProblem.setEnable(isOnwer)
        tvOk.setEnable(isOnwer)


    }

    private fun initConfig() {
        val arr: List<String> = mTimeStr.split(":")
        val time = arr[0].toLong() * 60 + arr[1].toLong()
        tvChronometer.visibility = View.VISIBLE
        // The first part is minutes and the second is seconds, so "02:30" gives 150 and a base
        // 150000 ms in the past, and the chronometer starts at 02:30 and counts up.
        tvChronometer.base = SystemClock.elapsedRealtime() - time * 1000
        // "%s" shows only the elapsed time, with no extra text.
        tvChronometer.format = "%s"
        tvChronometer.start()

        val title = findViewById<TextView>(R.id.tv_title)
        val hint = findViewById<TextView>(R.id.tv_hint)
        BusinessRuleUtils.changeTitle(title, hint, mShowIdStep)
    }

    private fun setListener() {
        tvLast.setOnClickListener(this)
        tvRotate.setOnClickListener(this)
        tvHasProblem.setOnClickListener(this)
        tvOk.setOnClickListener(this)
        tvBack.setOnClickListener(this)
        mShowIdStep.addListener(object : StepListener {
            override fun actionChanged(actionModel: ActionModel) {
                if (!mDismissed) {
                    handleActionModel(actionModel)
                }
            }
        })

        // Pinch and scroll updates go through CommonUtil.throttle with a 200 ms window before
        // being mapped and dispatched.
        val scaleHandler = CommonUtil.throttle<Float>({ scale ->
            mAdaptive?.let {
                val data = it.scale(scale)
                currentActionModel?.let {
                    mShowIdStep.dispatchPosition(it, data)
                }
            }
        }, 200L)
        val scrollHandler = CommonUtil.throttle<Point>({ point ->
            mAdaptive?.let {
                val data = it.move(point)
                currentActionModel?.let{
                    mShowIdStep.dispatchPosition(it, data)
                }
            }
        }, 200L)


        rlContainer.setListener(object : ZoomScrollListener {
            override fun onScroll(x: Int, y: Int) {
                scrollHandler(Point(x, y))
            }

            override fun onScale(scale: Float) {
                scaleHandler(scale)
            }

            // The end of a pinch does not go through the throttle, so the final scale is always
            // dispatched.
            override fun onScaleEnd(scale: Float) {
                mAdaptive?.let {
                    val data = it.scale(scale)
                    currentActionModel?.let {
                        mShowIdStep.dispatchPosition(it, data)
                    }
                }
            }
        })

    }

    /**
     * Only status 1 actions play, and only for the agent.
     */
    private fun disposePlayVoice(model: ActionModel, pop: CertificatesScreenPop) {
        //代理人播放音频
        if (model.status == 1 && pop.mShowIdStep.recordRoom.isAgent) pop.mShowIdStep.playVoice(model)
    }

    private fun disposeShowId(actionModel: ActionModel, pop: CertificatesScreenPop) {
        LogUtil.d("ActionModel handleActionModel ${Gson().toJson(actionModel)}")
        when (actionModel.status) {
            1 -> {
                pop.currentActionModel = actionModel
                // Seq 0 is the first file, so there is nothing to go back to.
                if (actionModel.seq == 0) pop.tvLast.visibility = View.GONE
                else pop.tvLast.visibility = View.VISIBLE
                pop.mLottieAnima.dismiss()
                // The seq of the action picks the file from showFileList. A missing config or list
                // gives Glide a null url.
                val url = pop.mShowIdStep.certificateCfg?.showFileList?.get(actionModel.seq)?.url
                Glide.with(pop.context).asBitmap()
                    .load(url)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            bitmap: Bitmap,
                            glideAnimation: Transition<in Bitmap>?
                        ) {
                            // The fit is computed from the container's size at the moment the
                            // bitmap arrives, not when the action was received.
                            val size = Size(pop.rlContainer.width, pop.rlContainer.height)
                            pop.mAdaptive = ImgAdaptive(size, bitmap)
                            val adaptive = pop.mAdaptive!!
                            pop.mimage.setImageBitmap(bitmap)
                            // The image view is resized to the fitted rectangle that ImgAdaptive
                            // worked out for the bitmap.
                            val params = RelativeLayout.LayoutParams(adaptive.rect.width, adaptive.rect.height)
                            pop.mimage.layoutParams = params
                            // Places the image at ImgAdaptive's starting position before any
                            // gesture or remote patch.
                            pop.applyPatch(adaptive.interactiveTranslate())
                        }
                    })
            }

            2 -> {
                pop.mLottieAnima.dismiss()
                // The owner already applied its own changes locally. A patch is only taken when
                // its seq matches the image now shown, so patches for another file are ignored.
                if (!pop.isOnwer) {
                    pop.currentActionModel?.let {
                        if (it.seq == actionModel.seq) {

                            // The x, y, r and s ext values are turned to strings and parsed into
                            // the position, rotation and scale of an ImgData.
                            val x = actionModel.ext?.get("x").toString().toFloat()
                            val y = actionModel.ext?.get("y").toString().toFloat()
                            val r = actionModel.ext?.get("r").toString().toInt()
                            val s = actionModel.ext?.get("s").toString().toFloat()
                            pop.applyPatch(ImgData(x, y, r, s))
                        }
                    }

                }
            }

            4 -> {
                //有问题
                if (actionModel.ext?.get("code") == 1) {
                    // The problem is passed to the host listener only on the agent side.
                    if (pop.mShowIdStep.recordRoom.isAgent) pop.mViewClickListener.hasProblem(pop.mShowIdStep)
                }
            }
        }
    }

    private fun handleActionModel(actionModel: ActionModel) {
        // Action types other than 1 and 4 are ignored.
        when (actionModel.type) {
            1 -> disposePlayVoice(actionModel, this)
            4 -> disposeShowId(actionModel, this)
        }

    }

    /**
     * Does nothing until the first image has loaded and set mAdaptive. It converts the ImgData
     * into container coordinates, then sets position, scale and rotation in that order.
     */
    internal fun applyPatch(imgData: ImgData) {
        mAdaptive?.let {
            val data = it.patch(imgData)
            rlContainer.setPosition(data.x, data.y, data.width, data.height)
            rlContainer.applyScale(it.rect.scale)
            rlContainer.rotate(data.rotate)
        }
    }



    private fun showStopRecord(content: String, cancel: String, confirm: String) {
        val stopRecordPop = StopRecordPop(context, content, cancel, confirm)
        stopRecordPop.setClick(object : StopRecordPop.ViewClickListener {
            override fun onClick(rId: Int) {
                // An rId of 1 only closes the dialog. Any other rId reports a problem for the
                // current action, if there is one, and then closes it.
                if (rId == 1) stopRecordPop.dismiss()
                else {
                    currentActionModel?.let {
                        mShowIdStep.hasProblem(it)
                    }
                    stopRecordPop.dismiss()
                }
            }
        })

        // The dialog is destroyed when dismissed and opens with no animation, 300 dp wide, and can
        // be closed by back or an outside touch.
        XPopup.Builder(context).isDestroyOnDismiss(true)
            .dismissOnBackPressed(true)
            .dismissOnTouchOutside(true)
            .popupWidth(DisplayUtils.dp2px(context, 300f))
            .shadowBgColor(resources.getColor(R.color.color_70_282A35))
            .animationDuration(0)
            .asCustom(stopRecordPop)
            .show()
    }

    /**
     * Implemented by the host: back is called from the back button on the agent side, and
     * hasProblem when a status 4 action with code 1 arrives.
     */
    interface ViewClickListener {
        fun back()
        fun hasProblem(showIdStep: ShowIdStep)
    }
}
