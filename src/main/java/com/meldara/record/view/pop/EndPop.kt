/*
 * Full-screen popup for the end step of a recording. It picks a local or remote layout from type,
 * fills the title and question text from the EndStep, and listens to that step's action changes.
 * Action changes drive the voice view (start playback, scroll to an index, stop full scroll) and
 * store the finishing action. The Next button later hands that stored action back to the step and
 * notifies the IEndPop host. setIEndPop must be called before any click reaches the handlers.
 */
package com.meldara.record.view.pop

import android.content.Context
import android.view.View
import com.meldara.common.isVisible
import com.meldara.common.otherwise
import com.meldara.common.yes
import com.meldara.common.utils.ClickCheck
import com.meldara.common.utils.log.LogUtil
import com.meldara.record.R
import com.meldara.record.common.CommonConstant
import com.meldara.record.util.BusinessRuleUtils
import com.meldara.record.view.PopTitleBarView
import com.meldara.record.view.PopVoiceView
import com.meldara.record.view.ShadowBtView
import com.meldara.room.task.action.ActionModel
import com.meldara.room.task.step.EndStep
import com.meldara.room.task.step.StepListener
import com.meldara.xpopup.impl.FullScreenPopupView

class EndPop(
    context: Context,
    private val type:Int,
    private val mEndStep: EndStep,
) : FullScreenPopupView(context) {

    private lateinit var vTouchBack: View
    private lateinit var popTitleBar: PopTitleBarView
    private lateinit var popVoiceView: PopVoiceView
    private lateinit var tvNext: ShadowBtView
    /**
     * Holds the last type-11 action with status 1. It stays null until such an action arrives, so
     * Next does nothing before then.
     */
    private var mCurrentAction: ActionModel? = null
    /**
     * Must be assigned through setIEndPop before a Next or back click reaches it, or the lateinit
     * access throws UninitializedPropertyAccessException.
     */
    private lateinit var mIEndPop: IEndPop

    /**
     * initView must run first because initConfig and setListener read the lateinit views it
     * assigns.
     */
    override fun onCreate() {
        super.onCreate()
        initView()
        initConfig()
        setListener()
    }

    override fun getImplLayoutId(): Int {
        // The yes branch gives pop_end_new when type equals CommonConstant.TYPE_RECORD_LOCAL; the
        // otherwise branch gives pop_end_remote_new.
        return (type == CommonConstant.TYPE_RECORD_LOCAL).yes { R.layout.pop_end_new }.otherwise {  R.layout.pop_end_remote_new }
    }

    fun setIEndPop(iEndPop: IEndPop) {
        mIEndPop = iEndPop
    }

    private fun initView() {
        vTouchBack = findViewById(R.id.v_touch_back)
        popTitleBar = findViewById(R.id.popTitleBar)
        popVoiceView = findViewById(R.id.popVoiceView)
        tvNext = findViewById(R.id.tv_next)

        popVoiceView.setAnswerShow(false)
        popVoiceView.setAnimationShow(false)
    }

    private fun initConfig() {
        //仅业务员显示下一步按钮
        tvNext.isVisible(mEndStep.recordRoom.isAgent)
        // The title and hint TextViews are looked up inside popTitleBar, and BusinessRuleUtils
        // fills them from the step.
        BusinessRuleUtils.changeTitle(popTitleBar.findViewById(R.id.tv_title),popTitleBar.findViewById(R.id.tv_hint),mEndStep)
        popVoiceView.setQuestionText(mEndStep.playText)
    }

    private fun setListener() {
        // Step events reach handleActionModel only through this listener, which is registered in
        // onCreate.
        mEndStep.addListener(object :
            StepListener {
            override fun actionChanged(actionModel: ActionModel) {
                handleActionModel(actionModel)
            }
        })
        //点击事件
        tvNext.setOnClickListener {
            // Runs only when ClickCheck.isFastClick() returns true and mCurrentAction is set.
            // finishRecord receives the stored action before the host's finishTask is called.
            if (ClickCheck.isFastClick())
            mCurrentAction?.let {
                mEndStep.finishRecord(it)
                mIEndPop.finishTask()
            }
        }
        vTouchBack.setOnClickListener {
            if (ClickCheck.isFastClick()) {
                LogUtil.d("mEndPop.recordRoom.isAgent ${mEndStep.recordRoom.isAgent}")
                // Only agents get the host's back callback; for other users the tap is only
                // logged.
                if (mEndStep.recordRoom.isAgent) mIEndPop.back()
            }
        }
    }

    /**
     * Action types other than 11 and 1, and any status not listed below, are ignored.
     */
    private fun handleActionModel(actionModel: ActionModel) {
        when (actionModel.type) {
            11 -> {
                fun disposeStepFinish(action: ActionModel, pop: EndPop) {
                    when (action.status) {
                        1 -> {
                            // Storing the action here is what lets the Next button's handler
                            // proceed.
                            pop.mCurrentAction = action
                        }
                    }
                }
                disposeStepFinish(actionModel, this)
            }
            1 -> {
                fun disposePlayVoice(action: ActionModel, pop: EndPop) {
                    when (action.status) {
                        // Only the agent side starts playback, passing true and
                        // CommonConstant.MAX_DISPATCH_SIZE to playVoice.
                        1 -> {
                            //开始 //通知语音控件 开始播放
                            if (pop.mEndStep.recordRoom.isAgent) pop.mEndStep.playVoice(action, true, CommonConstant.MAX_DISPATCH_SIZE)
                        }
                        2 -> {
                            //更新
                            if (pop.popVoiceView.canMove()) {
                                // The ext map's idx entry must be an Int, or the cast throws
                                // ClassCastException. A null ext or a missing idx skips the move.
                                action.ext?.get("idx")?.let { idx ->
                                    idx as Int
                                    pop.popVoiceView.moveTextShowForIdx(idx)
                                }
                            }
                        }
                        // Status 5 switches off full scroll on the voice view.
                        5 -> {
                            //结束
                            pop.popVoiceView.moveFullScroll(false)
                        }
                    }
                }
                disposePlayVoice(actionModel, this)
            }
        }
    }
}
