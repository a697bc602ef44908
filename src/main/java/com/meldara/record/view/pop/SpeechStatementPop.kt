/*
 * Full-screen popup that drives one speech-statement step. It shows the text to be read, reacts to
 * action updates pushed by the step, and renders the recognition result. onCreate binds the views,
 * sets the starting button states from whether the local user is the agent or the executing owner,
 * and then registers a StepListener whose actionChanged feeds handleActionModel. Play-voice
 * actions reset and scroll the text, while answer actions record the answer model and end by
 * showing the recognized text with some characters marked red. The isAnswerStart and
 * isAnswerHasResult fields carry state between successive actions.
 */
package com.meldara.record.view.pop

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.meldara.common.isVisible
import com.meldara.common.otherwise
import com.meldara.common.utils.ClickCheck
import com.meldara.common.utils.ColorTools
import com.meldara.common.utils.log.LogUtil
import com.meldara.common.yes
import com.meldara.record.R
import com.meldara.record.common.CommonConstant
import com.meldara.record.util.BusinessRuleUtils
import com.meldara.record.view.PopTitleBarView
import com.meldara.record.view.PopVoiceView
import com.meldara.record.view.ShadowBtView
import com.meldara.room.task.SwitchOwnerResult
import com.meldara.room.task.action.ActionModel
import com.meldara.room.task.step.SpeechStatementStep
import com.meldara.room.task.step.StepListener
import com.meldara.xpopup.impl.FullScreenPopupView
import com.google.gson.Gson

/**
 * 语音陈述弹窗
 */
class SpeechStatementPop(context: Context, private val mType: Int, private val mStep: SpeechStatementStep) : FullScreenPopupView(context) {

    /**
     * Host callback for the back area; it is only invoked when the local user is the agent.
     */
    interface ViewClickListener {
        fun back()
    }


    private lateinit var vTouchBack: View
    private lateinit var tvRePlay: ShadowBtView
    lateinit var tvNext: ShadowBtView
    private lateinit var tvRetry: ShadowBtView
    private lateinit var popVoiceView: PopVoiceView
    private lateinit var popTitleBar: PopTitleBarView

    /**
     * The latest answer action that arrived with status 1. It stays null until then, so owner
     * checks and Next depend on it arriving first.
     */
    private var mAnswerActionModel: ActionModel? = null
    /**
     * Must be set through setViewClickListener before an agent taps the back area, because reading
     * an unset lateinit property throws.
     */
    private lateinit var mClickListener: ViewClickListener
    /**
     * Becomes true once a final result (status 4) arrives, so that later partial texts (status 2)
     * do not overwrite it.
     */
    private var isAnswerHasResult = false
    /**
     * Set by the first answer start and cleared when a new broadcast starts. It is used to drop
     * stale answer results.
     */
    private var isAnswerStart = false

    /**
     * Order matters: initConfig and setListener both use the views that initView looks up.
     */
    override fun onCreate() {
        super.onCreate()
        initView()
        initConfig()
        setListener()
    }


    override fun getImplLayoutId(): Int {
        // Local recording uses one layout and any other type uses the remote one; both must
        // contain every id looked up in initView.
        return ((mType == CommonConstant.TYPE_RECORD_LOCAL) yes { R.layout.pop_speech_statement }).otherwise { R.layout.pop_speech_statement_remote }
    }

    private fun initView() {
        vTouchBack = findViewById(R.id.v_touch_back)
        popTitleBar = findViewById(R.id.popTitleBar)
        popVoiceView = findViewById(R.id.popVoiceView)
        tvRePlay = findViewById(R.id.tv_replay)
        tvRetry = findViewById(R.id.tv_retry)
        tvNext = findViewById(R.id.tv_next)
    }


    private fun initConfig() {
        popVoiceView.setTitleText(mStep.playText)
        popVoiceView.setQuestionText(mStep.statementText)
        popVoiceView.setAnimationShow(false)
        popVoiceView.setQuestionTextColor(R.color.color_FFEF4F)
        popVoiceView.setShowProgressBar(false)
        popVoiceView.showProgressBar(false)
        popVoiceView.setTSVQuestionHeight(ViewGroup.LayoutParams.WRAP_CONTENT)

        tvRePlay.isVisible(true)

        val tvTitle = popTitleBar.findViewById<TextView>(R.id.tv_title)
        val tvHint = popTitleBar.findViewById<TextView>(R.id.tv_hint)
        BusinessRuleUtils.changeTitle(tvTitle, tvHint, mStep)

        // mAnswerActionModel is still null here, so these states come from whatever isExecuteOwner
        // returns for null, or from the agent role.
        tvRePlay.setEnable(mStep.isExecuteOwner(mAnswerActionModel) || mStep.recordRoom.isAgent)
        tvRetry.setEnable(mStep.isExecuteOwner(mAnswerActionModel) || mStep.recordRoom.isAgent)
        tvNext.setEnable(mStep.recordRoom.isAgent)


    }

    private fun setListener() {
        mStep.addListener(object : StepListener {

            // Every action update from the step goes through handleActionModel.
            override fun actionChanged(actionModel: ActionModel) {
                this@SpeechStatementPop.handleActionModel(actionModel)
            }

            override fun switchOwner(switchOwnerResult: SwitchOwnerResult?) {
                LogUtil.d("Dragon-switchOwner", "收到了 切换owner 指令")
                // Only the agent answers a switch request, by pushing the confirmation.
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



        vTouchBack.setOnClickListener {
            // The back callback fires only when ClickCheck.isFastClick() returns true and the user
            // is the agent.
            if (ClickCheck.isFastClick() && mStep.recordRoom.isAgent) {
                mClickListener.back()
            }
        }

        popTitleBar.setListener(object : PopTitleBarView.OnPopTitleBarListener {

        })

        tvRePlay.setOnClickListener {
            // Replay first pushes an owner switch for the current answer and then re-executes the
            // step.
            if (mStep.isExecuteOwner(mAnswerActionModel) || mStep.recordRoom.isAgent) {
                mStep.pushSendSwitchOwner(mAnswerActionModel)
                mStep.reExec()
            }
        }

        tvRetry.setOnClickListener {
            if (mStep.isExecuteOwner(mAnswerActionModel) || mStep.recordRoom.isAgent) {
                if (ClickCheck.isFastClick()) {
                    mStep.pushSendSwitchOwner(mAnswerActionModel)
                    mStep.retry()
                }
            }
        }

        tvNext.setOnClickListener {
            if (mStep.recordRoom.isAgent) {
                if (ClickCheck.isFastClick()) {
                    // Next does nothing until an answer action has been recorded.
                    mAnswerActionModel?.let {
                        mStep.nextStep(it)
                    }
                }
            }
        }


    }

    fun setViewClickListener(clickListener: ViewClickListener) {
        mClickListener = clickListener
    }


    private fun handleActionModel(actionModel: ActionModel) {
        // A broadcast start (type 1, status 1) hides Retry and Next and the result bubble. An
        // answer start (type 3, status 1) hides only the buttons.
        if (actionModel.type == 1 && actionModel.status == 1) {
            tvRetry.isVisible(false)
            tvNext.isVisible(false)
            popVoiceView.setAnimationShow(false)
        }

        if (actionModel.type == 3 && actionModel.status == 1) {
            tvRetry.isVisible(false)
            tvNext.isVisible(false)
        }

        if ((actionModel.type == 1 || actionModel.type == 2) && actionModel.status == 1) { //播报开始  回答未开始
            isAnswerStart = false
        }

        //过滤掉其他任务遗留的动作
        //回答状态  第一次收到开始状态放过去  之前状态遗留成功失败丢弃
        if (actionModel.type == 3) {
            if (actionModel.status == 1) {
                isAnswerStart = true
            } else if (!isAnswerStart) {
                return
            }
        }

        // Type 2 only resets isAnswerStart above and has no handler of its own.
        when (actionModel.type) {
            1 -> disposePlayVoice(actionModel) // 播放语音
            3 -> disposeAnswer(actionModel) // 回答
        }
    }

    private fun disposePlayVoice(model: ActionModel) {
        when (model.status) {
            1 -> {
                popVoiceView.resetView()
                //播报由座席操作
                if (mStep.recordRoom.isAgent) {
                    // Only the agent actually plays the voice, although every client resets the
                    // view.
                    mStep.playVoice(model, true, CommonConstant.MAX_DISPATCH_SIZE)
                }
            }
            2 -> {
                if (popVoiceView.canMove()) {
                    (model.ext?.get("idx") as Int?)?.run {
                        popVoiceView.moveTextShowForIdx(this)
                    }
                }
            }
            5 -> {
                popVoiceView.moveFullScroll(false)
            }
        }
    }

    private fun disposeAnswer(actionModel: ActionModel) {
        when (actionModel.status) {
            1 -> {
                // A new answer clears the previous result flag and becomes the model that the
                // buttons and showTvRetry read.
                isAnswerHasResult = false
                mAnswerActionModel = actionModel
                if (mStep.isExecuteOwner(actionModel)) {
                    mStep.answer(actionModel)
                }
            }
            2 -> {
                // The flag is checked when the action arrives, not when the posted block runs.
                if (!isAnswerHasResult) {
                    post {
                        val voice = actionModel.ext?.get("t") as String
                        popVoiceView.setPopAnimationText(disposeVoiceStr(voice))
                        updateView(PopVoiceView.PAV_BG_TYPE_SUCCESS)
                    }
                }
            }
            3 -> {
                updateView(PopVoiceView.PAV_BG_TYPE_SUCCESS)
                popVoiceView.playAnimation()
                popVoiceView.setPopAnimationText(context.getString(R.string.c0043))
                // This starts the step's timer after showing the waiting animation and text.
                mStep.startTimer()
            }
            4 -> {
                //返回结果
                isAnswerHasResult = true
                refreshData(actionModel)
            }
        }

    }

    /**
     * 处理返回结果
     */
    private fun refreshData(actionModel: ActionModel) {
        // Posted so that the UI updates run on the view's thread.
        post {
            popVoiceView.pauseAnimation()
            popVoiceView.movePavFullScroll(false)
            LogUtil.d("refreshData actionModel: ${Gson().toJson(actionModel)}")
            val voice = actionModel.ext?.get("voice") as? String ?: ""
            // The map is passed to disposeVoiceStr to pick which characters turn red.
            val eachMap = mStep.getEachMap(voice, mStep.statementText)
            // A missing code falls back to 9. A code outside 0, 1, 2 and 9 only pauses and scrolls
            // the view.
            when (actionModel.ext?.get("code") ?: 9) { //回答结果 code，缺省为 9
                0 -> {
                    // Code 0 hides all three buttons. Codes 1 and 2 behave the same as each other
                    // and may reveal Next and Retry.
                    tvRePlay.isVisible(false)
                    tvRetry.isVisible(false)
                    tvNext.isVisible(false)
                    popVoiceView.setPopAnimationText(disposeVoiceStr(voice, eachMap))
                    updateView(PopVoiceView.PAV_BG_TYPE_SUCCESS)
                }
                1 -> {
                    popVoiceView.setPopAnimationText(disposeVoiceStr(voice, eachMap))
                    updateView(PopVoiceView.PAV_BG_TYPE_SUCCESS)
                    showTvNext()
                    showTvRetry()
                }
                2 -> {
                    popVoiceView.setPopAnimationText(disposeVoiceStr(voice, eachMap))
                    updateView(PopVoiceView.PAV_BG_TYPE_SUCCESS)
                    showTvNext()
                    showTvRetry()
                }
                9 -> {
                    // With an empty voice string, a fixed failure prompt is shown in place of the
                    // recognized text.
                    val formatVoice = (TextUtils.isEmpty(voice) yes { "语音识别失败，请点击重试" }).otherwise { voice }
                    popVoiceView.setPopAnimationText(formatVoice)
                    updateView(PopVoiceView.PAV_BG_TYPE_ERROR)
                    showTvNext()
                    showTvRetry()
                }
            }
        }

    }


    private fun showTvRetry() {
        if (mStep.isExecuteOwner(mAnswerActionModel) || mStep.recordRoom.isAgent) {
            // Retry is only made visible when the answer model's "times" value parses to a number
            // above 0. This method never hides the button.
            if (mAnswerActionModel?.ext?.get("times").toString().toInt() > 0) {
                tvRetry.isVisible(true)
            }
        }
    }

    private fun showTvNext() {
        (mStep.recordRoom.isAgent yes {
            tvNext.isVisible(true)
        })
    }

    /**
     *  显示识别结果，并设置其背景类型
     */
    private fun updateView(type: Int) {
        popVoiceView.setAnimationShow(true)
        popVoiceView.setPAVBgType(type)
    }


    /**
     * Wraps the voice text in the prompt and the quotes. Each map key that is a valid index with
     * the value false colors that single character red. For example, voice "abc" with the map
     * {1:false, 0:true, 5:false} colors only "b", and key 5 is skipped because 3 is not greater
     * than 5.
     */
    private fun disposeVoiceStr(voice: String?, map: HashMap<Int, Boolean>? = null): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        val string = SpannableString(voice ?: "")
        //增加红色字符
        if (map != null) {
            for (entry in map) {
                if (string.length > entry.key) {
                    if (!entry.value) {
                        string.setSpan(
                            ForegroundColorSpan(ColorTools.getColor(context, R.color.color_F65348)),
                            entry.key,
                            entry.key + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            }
        }

        builder.append("语音识别到“")
        builder.append(string)
        builder.append("”")
        return builder
    }

}
