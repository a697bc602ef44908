/*
 * Runs a full-screen popup for a signature-confirmation step. It shows a signature image that can
 * be zoomed and moved, plays a prompt, and shows the spoken yes/no answer. The step pushes
 * ActionModel updates through a StepListener, and handleActionModel routes them by type and status
 * to handlers that update views and call back into the step. Shared state links those handlers:
 * mAnswerActionModel, mShowIdActionModel, mAdaptive and the answer flags. Gesture positions are
 * dispatched once a type 4 status 1 model is stored and mAdaptive is set from the loaded bitmap.
 * onCreate must bind the views in initView before initListener and initConfig use those lateinit
 * fields.
 */
package com.meldara.record.view.pop

import android.content.Context
import android.graphics.Bitmap
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.meldara.common.isVisible
import com.meldara.common.yes
import com.meldara.common.utils.ClickCheck
import com.meldara.common.utils.CommonUtil
import com.meldara.common.utils.TimerUtil
import com.meldara.common.utils.log.LogUtil
import com.meldara.record.R
import com.meldara.record.util.BusinessRuleUtils
import com.meldara.record.util.LottieAnimationUtils
import com.meldara.record.view.PopTitleBarView
import com.meldara.record.view.PopVoiceView
import com.meldara.record.view.ShadowBtView
import com.meldara.record.view.ZoomScrollLayout
import com.meldara.record.view.ZoomScrollListener
import com.meldara.room.Role
import com.meldara.room.task.SwitchOwnerResult
import com.meldara.room.task.action.ActionModel
import com.meldara.room.task.step.SignatureConfirmationStep
import com.meldara.room.task.step.StepListener
import com.meldara.room.util.ImgAdaptive
import com.meldara.room.util.ImgData
import com.meldara.room.util.Point
import com.meldara.room.util.Size
import com.meldara.xpopup.impl.FullScreenPopupView
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Description: 签字确认page
 */
class SignatureConfirmationPop(
    context: Context,
    private val mElapsedMs: Long,
    val mStep: SignatureConfirmationStep,
) : FullScreenPopupView(context) {

    /**
     * Holds the subscription from delayScroll's timer. It is assigned in onSubscribe and disposed
     * on the first tick.
     */
    private lateinit var mDisposable2: Disposable

    private lateinit var popTitleBar: PopTitleBarView
    lateinit var popVoiceView: PopVoiceView
    private lateinit var rlContainer: ZoomScrollLayout
    /**
     * Set by a type 3 status 1 update and cleared by a type 1 or 2 status 1 update. While it is
     * false, every other type 3 update is ignored.
     */
    private var isAnswerStart: Boolean = false
    /**
     * Set by the final status 4 answer and reset by a new status 1 answer, so interim status 2
     * text cannot replace a result already shown.
     */
    private var isAnswerHasResult: Boolean = false
    private lateinit var mLottieAnima: LottieAnimationUtils
    /**
     * Set once a bitmap reaches the target. After that, setImage does nothing, so the image is
     * applied once per popup.
     */
    private var success: Boolean = false
    /**
     * Must be assigned through setViewClickListener before a back tap or a negative response
     * reaches it, otherwise the lateinit access throws.
     */
    lateinit var mClickListener: ViewClickListener
    private lateinit var ivContainer: ImageView
    private lateinit var mimage: ImageView
    private lateinit var tvContent: TextView
    private lateinit var vTouchBack: View
    private lateinit var ivError: ImageView
    private lateinit var tvRePlay: ShadowBtView
    private lateinit var tvRetry: ShadowBtView
    private lateinit var tvNext: ShadowBtView
    private lateinit var tvAnswer: TextView

    /**
     * Built from the container size and the bitmap. scale and move turn gestures into values for
     * dispatchPosition, and patch turns ImgData into container geometry.
     */
    var mAdaptive: ImgAdaptive? = null
    /**
     * The latest type 3 status 1 model. It feeds the owner checks, the retry count and nextStep,
     * and stays null until the first answer starts.
     */
    var mAnswerActionModel: ActionModel? = null
    /**
     * The type 4 status 1 model. Its seq filters incoming position updates, and it is the model
     * dispatched with gestures and advanced in nextStep.
     */
    var mShowIdActionModel: ActionModel? = null

    /**
     * 绑定布局id
     */
    override fun getImplLayoutId(): Int {
        return R.layout.pop_signature_confirmation
    }

    /**
     * The order matters: initView binds every lateinit view that initListener and initConfig then
     * use.
     */
    override fun onCreate() {
        super.onCreate()
        initView()
        initListener()
        initConfig()
        initObserver()
    }

    override fun onDismiss() {
        // The animation helper is created in initView, so a dismiss before onCreate must skip it.
        if (this::mLottieAnima.isInitialized) {
            mLottieAnima.dismiss()
        }
        super.onDismiss()
    }

    private fun initView() {
        mLottieAnima = LottieAnimationUtils(context)
        tvContent = findViewById(R.id.tv_content)
        tvAnswer = findViewById(R.id.tv_answer)
        vTouchBack = findViewById(R.id.v_touch_back)
        popTitleBar = findViewById(R.id.popTitleBar)
        popVoiceView = findViewById(R.id.popVoiceView)
        rlContainer = findViewById(R.id.rl_container)
        ivContainer = findViewById(R.id.iv_container)
        mimage = findViewById(R.id.image2)
        ivError = findViewById(R.id.iv_error)
        tvRePlay = findViewById(R.id.tv_replay)
        tvRetry = findViewById(R.id.tv_retry)
        tvNext = findViewById(R.id.tv_next)
    }

    private fun initConfig() {
        BusinessRuleUtils.changeTitle(
            popTitleBar.findViewById(R.id.tv_title),
            popTitleBar.findViewById(R.id.tv_hint),
            mStep
        )
        popTitleBar.setClockVisible(true)

        // Only the agent sees the chronometer, started from mElapsedMs.
        mStep.recordRoom.isAgent.yes {
            popTitleBar.setChronometerVisible(true)
            popTitleBar.setChronometerTime(mElapsedMs)
        }

        tvRePlay.visibility = View.VISIBLE

        // The overlay is shown to non-owners. Because its click listener is empty, taps on it are
        // consumed without any action.
        ivContainer.isVisible(!mStep.isOwner)

        tvContent.text = mStep.playText
        tvAnswer.text = generateQuestionText()

        popVoiceView.showPopAnimationView(false)

        // mAnswerActionModel is still null here, so isExecuteOwner receives null. These enabled
        // states are set once and not refreshed later in this class.
        tvRePlay.setEnable(mStep.isExecuteOwner(mAnswerActionModel) || mStep.recordRoom.isAgent)
        tvRetry.setEnable(mStep.isExecuteOwner(mAnswerActionModel) || mStep.recordRoom.isAgent)
        tvNext.setEnable(mStep.recordRoom.isAgent)
    }

    private fun initListener() {
        // For an owner switch, only the agent answers switchOwner by pushing a confirmation. Every
        // client then applies confirmSwitchOwner through changeOwner.
        mStep.addListener(object : StepListener {
            override fun actionChanged(actionModel: ActionModel) {
                handleActionModel(actionModel)
            }

            override fun switchOwner(switchOwnerResult: SwitchOwnerResult?) {
                LogUtil.d("Dragon-switchOwner", "收到了 切换owner 指令")
                if (mStep.recordRoom.isAgent) {
                    LogUtil.d("Dragon-switchOwner", "满足条件")
                    mStep.pushConfirmSwitchOwner(switchOwnerResult)
                }
            }

            override fun confirmSwitchOwner(switchOwnerResult: SwitchOwnerResult?) {
                LogUtil.d("Dragon-switchOwner", "收到了 确认切换owner 指令")
                mStep.changeOwner(switchOwnerResult)
            }

        })
        ivContainer.setOnClickListener {
            // do nothing
        }

        vTouchBack.setOnClickListener {
            (ClickCheck.isFastClick() && mStep.recordRoom.isAgent).yes {
                mClickListener.back()
            }
        }

        // Scale and scroll callbacks pass through CommonUtil.throttle with 200 before dispatch.
        // Nothing is sent while mAdaptive or mShowIdActionModel is null.
        val scaleThrottle: (Float) -> Unit = CommonUtil.throttle({
            mAdaptive?.scale(it)?.let {
                val actionModel = mShowIdActionModel
                if (actionModel != null) {
                    mStep.dispatchPosition(actionModel, it)
                }
            }
        }, 200)
        val scrollThrottle: (Point) -> Unit = CommonUtil.throttle({
            mAdaptive?.move(it)?.let {
                val actionModel = mShowIdActionModel
                if (actionModel != null) {
                    mStep.dispatchPosition(actionModel, it)
                }
            }
        }, 200)

        rlContainer.setListener(object : ZoomScrollListener {
            override fun onScroll(x: Int, y: Int) {
                scrollThrottle(Point(x, y))
            }

            override fun onScale(scale: Float) {
                scaleThrottle(scale)
            }

            // The end of a scale gesture skips the throttle, so the final scale is always
            // dispatched if mAdaptive and the show model are set.
            override fun onScaleEnd(scale: Float) {
                mAdaptive?.scale(scale)?.let {
                    val actionModel = mShowIdActionModel
                    if (actionModel != null) {
                        mStep.dispatchPosition(actionModel, it)
                    }
                }
            }
        })

        ivError.setOnClickListener {
            //重新拉去图片
            setImage(mStep.signImgCfg?.url ?: "")
            ivError.isVisible(false)
        }

        tvRePlay.setOnClickListener {
            // Replay cancels recognition and pushes the owner switch before reExec, so the step
            // restarts with recognition stopped.
            if (mStep.isExecuteOwner(mAnswerActionModel) || mStep.recordRoom.isAgent) {
                mStep.recordRoom.voiceCancelRecognize()
                mStep.pushSendSwitchOwner(mAnswerActionModel)
                mStep.reExec()
            }
        }

        tvRetry.setOnClickListener {
            (mStep.isExecuteOwner(mAnswerActionModel) || mStep.recordRoom.isAgent).yes {
                ClickCheck.isFastClick().yes {
                    mStep.recordRoom.voiceCancelRecognize()
                    mStep.pushSendSwitchOwner(mAnswerActionModel)
                    mStep.retry()
                    popVoiceView.showPopAnimationView(false)
                }
            }
        }

        tvNext.setOnClickListener {
            mStep.recordRoom.isAgent.yes {
                ClickCheck.isFastClick().yes {
                    nextStep(true)
                }
            }
        }
    }

    /**
     * 重试播放
     */
    fun retry() {
        (mStep.isExecuteOwner(mAnswerActionModel) || mStep.recordRoom.isAgent).yes {
            // Unlike the Retry button, this public variant neither cancels recognition nor pushes
            // an owner switch.
            ClickCheck.isFastClick().yes {
                mStep.retry()
                popVoiceView.showPopAnimationView(false)
            }
        }
    }

    /**
     * 处理步骤下发的指令
     * @param actionModel ActionModel
     */
    private fun handleActionModel(actionModel: ActionModel) {
        val type = actionModel.type
        val status = actionModel.status

        // A status 1 for type 1 or 2 hides Retry and Next and clears the voice view before a new
        // prompt.
        if (actionModel.status == 1) {
            when (actionModel.type) {
                1, 2 -> {
                    tvRetry.visibility = View.GONE
                    tvNext.visibility = View.GONE
                    popVoiceView.showPopAnimationView(false)
                }
            }
        }

        if ((type == 1 || type == 2) && status == 1) {
            isAnswerStart = false
        }
        // Example: a type 3 status 2 that arrives before any type 3 status 1 finds isAnswerStart
        // false and returns here. The same update after status 1 reaches disposeAnswer.
        if (type == 3) {
            if (status == 1) {
                isAnswerStart = true
            } else if (!isAnswerStart) {
                return
            }
        }
        // Type 2 has no handler. Its status 1 only has the effects above.
        when (actionModel.type) {

            1 -> {
                disposePlayVoice(actionModel)

            }
            3 -> {
                disposeAnswer(actionModel)
            }
            4 -> {
                //头像拖等状态下发
                disposeShowId(actionModel)
            }
        }
    }

    /**
     * 处理播放语音步骤
     * @param model ActionModel
     */
    private fun disposePlayVoice(model: ActionModel) {
        when (model.status) {
            1 -> {
                // Voice playback starts only on the agent, for status 1.
                if (mStep.recordRoom.isAgent) {
                    mStep.playVoice(model)
                }
            }
        }
    }

    /**
     * 处理答案回答.
     * @param actionModel ActionModel
     */
    private fun disposeAnswer(actionModel: ActionModel) {
        // Status 1 starts an answer, 2 shows interim recognition, 3 shows the listening animation,
        // and 4 carries the final result handled in refreshData.
        when (actionModel.status) {
            1 -> {
                isAnswerHasResult = false
                mAnswerActionModel = actionModel
                if (mStep.isExecuteOwner(actionModel)) {
                    // When the answer completes, nextStep(false) advances without counting as a
                    // Next button tap.
                    mStep.answer(actionModel) {
                        nextStep(false)
                    }
                }
            }
            2 -> {
                //正在识别语音
                if (!isAnswerHasResult) {
                    // A status 2 update can arrive after the final result; this check keeps
                    // interim text from overwriting it. The UI work is posted through the
                    // view, which drops it once it is detached.
                    post {
                        // A missing or non-String "t" gives null, which disposeVoiceStr renders as
                        // empty quotes.
                        val voice = actionModel.ext?.get("t") as? String
                        popVoiceView.setPopAnimationText(disposeVoiceStr(voice))
                        updateView(PopVoiceView.PAV_BG_TYPE_SUCCESS)
                    }
                }
            }
            3 -> {
                updateView(PopVoiceView.PAV_BG_TYPE_SUCCESS)
                popVoiceView.playAnimation()
                popVoiceView.setPopAnimationText(context.getString(R.string.c0043))
            }
            4 -> {
                isAnswerHasResult = true
                refreshData(actionModel)
            }
        }
    }

    /**
     * 显示头像信息
     */
    private fun disposeShowId(actionModel: ActionModel) {
        LogUtil.d("ActionModel handleActionModel ${Gson().toJson(actionModel)}")
        // Status 1 stores the model and loads the image, status 2 applies a remote position, and
        // status 4 advances the agent when the code equals the Int 0.
        when (actionModel.status) {
            1 -> {
                mShowIdActionModel = actionModel
                mLottieAnima.dismiss()
                setImage(mStep.signImgCfg?.url ?: "")
            }
            2 -> {
                mLottieAnima.dismiss()
                //只有非owner端才接受位置
                if (!mStep.isOwner) {
                    if (mShowIdActionModel?.seq == actionModel.seq) {
                        // x, y, r and s must all be present and numeric, because the toString of a
                        // missing value is "null", which does not parse.
                        val x = actionModel.ext?.get("x").toString().toFloat()
                        val y = actionModel.ext?.get("y").toString().toFloat()
                        val r = actionModel.ext?.get("r").toString().toInt()
                        val s = actionModel.ext?.get("s").toString().toFloat()
                        applyPatch(ImgData(x, y, r, s))
                    }
                }
            }
            4 -> {
                val succeeded = (actionModel.ext?.get("code") == 0)
                if (succeeded && mStep.recordRoom.isAgent) {
                    mShowIdActionModel?.let {
                        mStep.nextStep(it, false)
                    }
                }
            }
        }
    }

    private fun setImage(imagePath: String) {
        if (!success) {
            // onLoadFailed shows the error icon and returns false, so Glide still reports the
            // failure to the target. onResourceReady returns false, so the bitmap reaches the
            // SimpleTarget below.
            Glide.with(context).asBitmap().load(imagePath).listener(object :
                RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    ivError.isVisible(true)
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }
            })
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        success = true
                        // The container's current size at delivery time sets the bounds that
                        // ImgAdaptive fits the bitmap into.
                        val width: Int = rlContainer.width
                        val height: Int = rlContainer.height
                        val size =
                            Size(width, height)
                        mAdaptive = ImgAdaptive(size, resource)
                        val adaptive = mAdaptive!!
                        mimage.setImageBitmap(resource)

                        // The image view takes the fitted rect size, then the adaptive's
                        // interactiveTranslate is applied as the starting patch.
                        val width1 = adaptive.rect.width
                        val height1 = adaptive.rect.height
                        val params = RelativeLayout.LayoutParams(width1, height1)
                        mimage.layoutParams = params
                        applyPatch(adaptive.interactiveTranslate())
                    }

                })
        }
    }

    private fun applyPatch(imgData: ImgData) {
        // This is a no-op while mAdaptive is null, so positions received before the image loads
        // are dropped rather than queued.
        mAdaptive?.patch(imgData)?.let { patchData ->
            rlContainer.setPosition(patchData.x, patchData.y, patchData.width, patchData.height)
            rlContainer.applyScale(mAdaptive!!.rect.scale)
            rlContainer.rotate(patchData.rotate)
        }
    }

    fun setViewClickListener(viewClickListener: ViewClickListener) {
        mClickListener = viewClickListener
    }

    private fun delayScroll(delaySeconds: Long, y: Int = 0) {

        // Emits once after delaySeconds on the main thread, logs the tick and disposes its own
        // subscription.
        Observable
            .timer(delaySeconds, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    mDisposable2 = d
                }

                override fun onNext(t: Long) {
                    LogUtil.d("onNext t $t")
                    mDisposable2.dispose()
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * 组装问题文案
     * @return 问题
     */
    private fun generateQuestionText(): CharSequence {
        // The role name fills the question template, then the yes and no answers are styled with
        // color_FF890D.
        val baseStr = context.getString(R.string.c0003, Role.getRoleTypeName(mStep.roleType))
        return BusinessRuleUtils.getAnswerCharSequence(
            baseStr, mStep.yesAnswer, mStep.noAnswer, R.color.color_FF890D
        )
    }

    /**
     * 更新语音识别view
     */
    private fun updateView(type: Int) {
        popVoiceView.showPopAnimationView(true)
        popVoiceView.setPAVBgType(type)
    }

    /**
     * 刷新数据
     */
    private fun refreshData(actionModel: ActionModel) {
        // Runs on the view's message queue. A missing code defaults to 9, and a code that is not
        // the Int 0, 1, 2 or 9 matches no branch, leaving only the paused animation. Example: code
        // 2 with a voice equal to noAnswer on the agent triggers negativeResponse, shows Next, and
        // shows Retry if times is above 0.
        post {
            popVoiceView.pauseAnimation()
            LogUtil.d("refreshData actionModel: ${Gson().toJson(actionModel)}")
            val voice: String = actionModel.ext?.get("voice")?.toString() ?: ""
            val code: Any = actionModel.ext?.get("code") ?: 9
            when (code) {
                0 -> {
                    tvRePlay.isVisible(false)
                    tvRetry.isVisible(false)
                    tvNext.isVisible(false)
                    popVoiceView.setPopAnimationText(disposeVoiceStr(voice))
                    updateView(PopVoiceView.PAV_BG_TYPE_SUCCESS)
                    if (mStep.recordRoom.isAgent) {
                        mShowIdActionModel?.let {
                            mStep.nextStep(it, false)
                        }
                    }
                }
                1 -> {
                    //AI助播，判定失败
                    popVoiceView.setPopAnimationText(disposeVoiceStr(voice))
                    updateView(PopVoiceView.PAV_BG_TYPE_SUCCESS)
                    tvNext.visibility = GONE
                    if (mStep.recordRoom.isAgent) {
                        mClickListener.negativeResponse(mStep)
                    }
                }
                2 -> {
                    popVoiceView.setPopAnimationText(disposeVoiceStr(voice))
                    tvNext.visibility = View.VISIBLE
                    if (TextUtils.equals(voice, mStep.noAnswer) && mStep.recordRoom.isAgent) {
                        mClickListener.negativeResponse(mStep)
                    }
                    updateView(PopVoiceView.PAV_BG_TYPE_SUCCESS)
                    if (mStep.isExecuteOwner(mAnswerActionModel) || mStep.recordRoom.isAgent) {
                        //检查是否需要显示重试button
                        val times = mAnswerActionModel?.ext?.get("times")
                        // times must be present and parse as an Int, because a null value becomes
                        // the string "null".
                        if (times.toString().toInt() > 0) {
                            tvRetry.visibility = View.VISIBLE
                        }
                    }
                }
                9 -> {
                    if (TextUtils.isEmpty(voice)) {
                        // An empty voice gets a fixed prompt. Otherwise the raw voice text is
                        // shown without disposeVoiceStr's wrapper.
                        popVoiceView.setPopAnimationText("语音识别失败，请点击重试")
                    } else {
                        popVoiceView.setPopAnimationText(voice)
                    }
                    tvNext.visibility = View.VISIBLE
                    updateView(PopVoiceView.PAV_BG_TYPE_ERROR)
                    if (mStep.isExecuteOwner(mAnswerActionModel) || mStep.recordRoom.isAgent) {
                        //检查是否需要显示重试button
                        val times = mAnswerActionModel?.ext?.get("times")
                        if (times.toString().toInt() > 0) {
                            tvRetry.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps the recognized text in a fixed label and quotes. Example: "是" becomes 语音识别到“是”, and
     * null gives empty quotes.
     */
    private fun disposeVoiceStr(voice: String?): SpannableStringBuilder {
        val res = SpannableStringBuilder()
        val voiceSpan = SpannableString(voice ?: "")
        res.append("语音识别到“")
        res.append(voiceSpan)
        res.append("”")
        return res
    }

    /**
     * Shows the loading animation, then after TimerUtil.sleep(300) advances the answer model with
     * the given flag and the show model with false. A null model is skipped.
     */
    fun nextStep(isTouchNextBt: Boolean) {
        mLottieAnima.show()
        TimerUtil.sleep(300) {
            mAnswerActionModel?.let {
                mStep.nextStep(it, isTouchNextBt)
            }
            mShowIdActionModel?.let {
                mStep.nextStep(it, false)
            }
        }
    }

    /**
     * Implemented by the host. back comes from the agent's back tap, and negativeResponse comes
     * from a failed or negative answer on the agent.
     */
    interface ViewClickListener {
        fun back()
        fun negativeResponse(mStep: SignatureConfirmationStep)
    }

    private fun initObserver() {
    }
}
