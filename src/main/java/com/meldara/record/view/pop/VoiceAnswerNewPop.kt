/*
 * Shows a full-screen popup for one AnswerStep: it plays a question prompt, listens for a spoken
 * answer and shows the recognition result with retry, replay and next controls. onCreate binds
 * views, applies the initial enable state and then registers listeners. Step actions arrive
 * through the StepListener and go to handleActionModel. That method sends playback actions (type
 * 1) to disposePlayVoice and answer actions (type 3) to disposeAnswer, and final results go on to
 * refreshData. mAnswerActionModel, isAnswerStart and isAnswerHasResult carry state between these
 * callbacks. setViewClickListener must be called before any back or negative-response path runs.
 */
package com.meldara.record.view.pop

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.view.View
import com.meldara.common.utils.ClickCheck
import com.meldara.common.utils.TimerUtil
import com.meldara.common.utils.log.LogUtil
import com.meldara.record.R
import com.meldara.record.common.CommonConstant
import com.meldara.record.util.BusinessRuleUtils
import com.meldara.record.util.LottieAnimationUtils
import com.meldara.record.view.PopTitleBarView
import com.meldara.record.view.PopVoiceView
import com.meldara.record.view.ShadowBtView
import com.meldara.room.Role
import com.meldara.room.task.SwitchOwnerResult
import com.meldara.room.task.action.ActionModel
import com.meldara.room.task.step.AnswerStep
import com.meldara.room.task.step.StepListener
import com.meldara.xpopup.impl.FullScreenPopupView
import com.google.gson.Gson

class VoiceAnswerNewPop(context: Context,private val mType : Int, private val mStep: AnswerStep):FullScreenPopupView(context) {

    /**
     * Latest answer action (type 3, status 1). It stays null until the first answer starts, so the
     * next button does nothing before then.
     */
    private var mAnswerActionModel : ActionModel?= null
    /**
     * lateinit, so reading it before setViewClickListener throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mClickListener:ViewClickListener
    private lateinit var popTitleBar: PopTitleBarView
    private lateinit var popVoiceView : PopVoiceView
    private lateinit var tvRePlay : ShadowBtView
    private lateinit var tvRetry : ShadowBtView
    private lateinit var tvNext : ShadowBtView
    private var mLottieAnima: LottieAnimationUtils? = null
    private lateinit var vTouchBack: View
    /**
     * Set true by a final result (status 4) and reset when a new answer starts; it stops late
     * interim text (status 2) from overwriting the final result.
     */
    private var isAnswerHasResult = false
    /**
     * Gate for answer actions: any type 3 action other than status 1 is ignored unless an answer
     * has started since the last playback start.
     */
    private var isAnswerStart = false

    interface ViewClickListener{
        fun negativeResponse(answerStep: AnswerStep)
        fun onRetry()
        fun back()
    }

    override fun onCreate() {
        super.onCreate()
        // Order matters: initConfig and setListener use the lateinit views that initView assigns.
        initView()
        initConfig()
        setListener()
    }

    override fun getImplLayoutId(): Int {
        // Local record type uses the local layout; any other mType gets the remote layout. Both
        // must contain every id looked up in initView.
        return if(mType == CommonConstant.TYPE_RECORD_LOCAL)R.layout.pop_voice_answer_new else R.layout.pop_voice_answer_remote_new
    }

    override fun onDismiss() {
        // Releases the loading animation that nextStep shows.
        mLottieAnima?.dismiss()
        super.onDismiss()
    }

    private fun initView() {
        mLottieAnima = LottieAnimationUtils(context)
        vTouchBack = findViewById(R.id.v_touch_back)
        popTitleBar = findViewById(R.id.popTitleBar)
        popVoiceView = findViewById(R.id.popVoiceView)
        tvRePlay = findViewById(R.id.tv_replay)
        tvRetry = findViewById(R.id.tv_retry)
        tvNext = findViewById(R.id.tv_next)
    }

    private fun initConfig() {
        popVoiceView.setQuestionText(mStep.playText)
        popVoiceView.setAnswerText(generateQuestionText())
        popVoiceView.showPopAnimationView(false)
        tvRePlay.visibility = View.VISIBLE
        BusinessRuleUtils.changeTitle(popTitleBar.findViewById(R.id.tv_title),popTitleBar.findViewById(R.id.tv_hint),mStep)
        // mAnswerActionModel is still null here, so ownership is checked before any answer action
        // exists; the agent can always replay and retry.
        tvRePlay.setEnable(mStep.isExecuteOwner(mAnswerActionModel) || mStep.recordRoom.isAgent)
        tvRetry.setEnable(mStep.isExecuteOwner(mAnswerActionModel) || mStep.recordRoom.isAgent)
        // Only the agent may advance manually.
        tvNext.setEnable(mStep.recordRoom.isAgent)
    }

    private fun setListener(){

        mStep.addListener(object : StepListener {
            override fun actionChanged(actionModel: ActionModel) {
                handleActionModel(actionModel)
            }

            override fun switchOwner(switchOwnerResult: SwitchOwnerResult?) {
                // Each switch request is only confirmed by the agent side; other clients just log
                // it.
                LogUtil.d("Dragon-switchOwner", "收到了 切换owner 指令")
                if (mStep.recordRoom.isAgent) {
                    LogUtil.d("Dragon-switchOwner", "满足条件")
                    mStep.pushConfirmSwitchOwner(switchOwnerResult)
                }
            }

            override fun confirmSwitchOwner(switchOwnerResult: SwitchOwnerResult?) {
                LogUtil.d("Dragon-switchOwner", "收到了 确认切换owner 指令")
                // Every client applies the owner change once it is confirmed.
                mStep.changeOwner(switchOwnerResult)
            }
        })

        tvRetry.setOnClickListener {
            if(mStep.isExecuteOwner(mAnswerActionModel) || mStep.recordRoom.isAgent){
                // Proceeds only when isFastClick returns true.
                if(!ClickCheck.isFastClick()){
                    return@setOnClickListener
                }
                // Order: stop current recognition, hand ownership over with the current answer
                // action, restart the step, then hide the result bubble.
                mStep.recordRoom.voiceCancelRecognize()
                mStep.pushSendSwitchOwner(mAnswerActionModel)
                mStep.retry()
                popVoiceView.showPopAnimationView(false)
            }
        }

        vTouchBack.setOnClickListener {
            // Back is agent-only and needs the listener to be set.
            if (ClickCheck.isFastClick() && mStep.recordRoom.isAgent) mClickListener.back()
        }

        // Empty object, so every callback keeps the interface default.
        popTitleBar.setListener(object : PopTitleBarView.OnPopTitleBarListener{})

        tvRePlay.setOnClickListener{
            if(mStep.isExecuteOwner(mAnswerActionModel) || mStep.recordRoom.isAgent){
                mStep.recordRoom.voiceCancelRecognize()
                mStep.pushSendSwitchOwner(mAnswerActionModel)
                // Same ownership handover as retry, but re-executes the step without the
                // isFastClick check.
                mStep.reExec()
            }
        }

        tvNext.setOnClickListener {
            // Nothing happens while no answer action exists.
            if(mStep.recordRoom.isAgent && ClickCheck.isFastClick()){
                mAnswerActionModel?.also { action ->
                    mStep.nextStep(action)
                }
            }
        }


    }

    /**
     * 外部传递监听器
     */
    fun setViewClickListener(clickListener: ViewClickListener) {
        this.mClickListener = clickListener
    }

    /**
     * Status 1 of playback (1) or type 2 hides retry/next and the bubble. Example: a type 3,
     * status 2 action arriving before any type 3 status 1 is dropped by the gate below.
     */
    private fun handleActionModel(model: ActionModel) { //处理步骤信息
        if (model.status == 1) {
            when (model.type) {
                1, 2 -> run {
                    tvRetry.visibility = View.GONE
                    tvNext.visibility = View.GONE
                    popVoiceView.showPopAnimationView(false)
                }
            }
        }
        val type = model.type
        val status = model.status
        if ((type == 1 || type == 2) && status == 1) {
            isAnswerStart = false
        }
        if (type == 3) {
            if (status == 1) {
                isAnswerStart = true
            } else if (!isAnswerStart) {
                return
            }
        }
        // Type 2 only resets state above and has no handler here.
        when (model.type) {
            1 -> run {
                disposePlayVoice(model, this)

            }
            3 -> run {
                disposeAnswer(model, this)
            }
        }
    }

    /**
     * pop is always this popup.
     */
    private fun disposePlayVoice(model: ActionModel, pop: VoiceAnswerNewPop) {
        when(model.status) {
            1 -> {
                pop.popVoiceView.resetView()
                if (pop.mStep.recordRoom.isAgent) {
                    // Only the agent drives audio playback, limited by MAX_DISPATCH_SIZE.
                    pop.mStep.playVoice(model, true, CommonConstant.MAX_DISPATCH_SIZE)
                }
            }
            2 -> {
                // Progress (status 2) moves the highlighted text to the index in ext "idx"; status
                // 5 scrolls fully.
                if(!pop.popVoiceView.canMove()) return
                (model.ext?.get("idx") as Int?)?.let { idx ->
                    pop.popVoiceView.moveTextShowForIdx(idx)
                }
            }
            5 -> {
                pop.popVoiceView.moveFullScroll(false)
            }
        }
    }


    private fun disposeAnswer(actionModel: ActionModel, pop: VoiceAnswerNewPop) {
        when(actionModel.status) {
            1 -> {
                isAnswerHasResult = false
                mAnswerActionModel = actionModel
                // Only the executing owner runs recognition; its completion callback advances
                // through nextStep.
                if (pop.mStep.isExecuteOwner(actionModel)) {
                    mStep.answer(actionModel) {
                        pop.nextStep()
                    }
                }
            }
            2 -> {
                // Interim recognition text is shown only until a final result arrives.
                if(!pop.isAnswerHasResult) {
                    // Posted through the view (dropped once it is detached) so the text and
                    // background change on the UI thread.
                    post {
                        pop.popVoiceView.setPopAnimationText(disposeVoiceStr(actionModel.ext?.get("t") as? String))
                        pop.updateView(PopVoiceView.PAV_BG_TYPE_SUCCESS)
                    }
                }
            }
            3 -> {
                // Status 3 shows the success background with the animation and a fixed string.
                pop.updateView(PopVoiceView.PAV_BG_TYPE_SUCCESS)
                pop.popVoiceView.playAnimation()
                pop.popVoiceView.setPopAnimationText(context.getString(R.string.c0043))
            }
            4 -> {
                pop.isAnswerHasResult = true
                pop.refreshData(actionModel)
            }
        }
    }

    /**
     * 画面更新
     */
    private fun refreshData(actionModel: ActionModel) {
        // Runs on the UI thread through the view's queue.
        post {
            popVoiceView.pauseAnimation()
            LogUtil.d("refreshData actionModel: ${Gson().toJson(actionModel)}")

            // A missing ext or "code" falls to 9, the recognition-failure path. Codes 0 and 1 hide
            // next, code 1 also reports a negative response for the agent, and code 2 shows next.
            when (actionModel.ext?.get("code") ?: 9) {
                0 -> {
                    popVoiceView.setPopAnimationText(disposeVoiceStr(actionModel.ext?.get("voice") as? String))
                    updateView(PopVoiceView.PAV_BG_TYPE_SUCCESS)
                    tvNext.visibility = View.GONE
                }
                1 -> {
                    popVoiceView.setPopAnimationText(disposeVoiceStr(actionModel.ext?.get("voice") as? String))
                    if(mStep.recordRoom.isAgent){
                        mClickListener.negativeResponse(mStep)
                    }
                    tvNext.visibility = View.GONE
                    updateView(PopVoiceView.PAV_BG_TYPE_SUCCESS)
                }
                2 -> {
                    tvNext.visibility = View.VISIBLE
                    popVoiceView.setPopAnimationText(disposeVoiceStr(actionModel.ext?.get("voice") as? String))
                    // Negative response fires only when the agent hears exactly the step's
                    // noAnswer text.
                    if(actionModel.ext?.get("voice") as? String == mStep.noAnswer && mStep.recordRoom.isAgent)
                        mClickListener.negativeResponse(mStep)

                    updateView(PopVoiceView.PAV_BG_TYPE_SUCCESS)
                    if(mStep.isExecuteOwner(mAnswerActionModel) || mStep.recordRoom.isAgent)
                        // Retry appears only while ext "times" of the answer action is above zero,
                        // e.g. "2" shows it and "0" leaves it hidden.
                        if (mAnswerActionModel?.ext?.get("times").toString().toInt() > 0) tvRetry.visibility = View.VISIBLE
                }
                9 -> {
                    handleDataStatus9(actionModel)
                }
            }

        }
    }

    /**
     * 9类型处理(如：未识别情况)
     * @param actionModel
     */
    private fun handleDataStatus9(actionModel: ActionModel) {
        val voice = actionModel.ext?.get("voice") as? String
        // Falls back to a fixed failure prompt when the recognized voice is null or empty.
        popVoiceView.setPopAnimationText(if (voice.isNullOrEmpty())"语音识别失败，请点击重试" else voice)
        tvNext.visibility = View.VISIBLE
        updateView(PopVoiceView.PAV_BG_TYPE_ERROR)
        if(mStep.isExecuteOwner(mAnswerActionModel)  || mStep.recordRoom.isAgent)
            if (mAnswerActionModel?.ext?.get("times").toString().toInt() > 0) tvRetry.visibility = View.VISIBLE
    }


    /**
     * 更新UI
     */
    private fun updateView(type: Int) {
        // Makes the result bubble visible before setting its success or error background.
        popVoiceView.showPopAnimationView(true)
        popVoiceView.setPAVBgType(type)
    }



    /**
     * 拼装问题文本
     */
    private fun generateQuestionText(): CharSequence {
        // Builds the answer prompt from the role name plus the step's yes and no answers.
        return BusinessRuleUtils.getAnswerCharSequence("${getContext().getString(R.string.c0003,Role.getRoleTypeName(mStep.roleType))}",
            yesAnswer = mStep.yesAnswer,
            noAnswer = mStep.noAnswer)
    }

    /**
     * 语音文件播报和识别结果拼装
     */
    private fun disposeVoiceStr(voice: String?): SpannableStringBuilder {
        // Wraps the text in quotes, e.g. "yes" becomes 语音识别到“yes”; null gives empty quotes.
        return SpannableStringBuilder().apply {
            append("语音识别到“")
            append(SpannableString(voice ?: ""))
            append("”")
        }
    }

    fun nextStep(){
        // Shows the loading animation, then replies 1 on the answer action once
        // TimerUtil.sleep(300) calls back; nothing is sent while no answer action exists.
        mLottieAnima?.show()

        TimerUtil.sleep(300){
            mAnswerActionModel?.reply(1)
        }
    }


}
