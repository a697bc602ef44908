/*
 * A full-screen popup shows a PlayTextStep's play text and follows its playback. In onCreate it
 * binds views, fills the title and hint through BusinessRuleUtils, sets the question text, and
 * subscribes to the step's action changes. Actions of type 1 drive the view by status: status 1
 * starts playback in agent rooms, status 2 moves the shown text to an index, and status 5 ends
 * with a scroll. Replay and back taps are gated by ownership, agent role and a click check.
 */
package com.meldara.record.view.pop

import android.content.Context
import android.widget.TextView
import android.view.View
import com.meldara.common.otherwise
import com.meldara.common.yes
import com.meldara.common.utils.ClickCheck
import com.meldara.record.R
import com.meldara.record.common.CommonConstant
import com.meldara.record.util.BusinessRuleUtils
import com.meldara.record.view.PopTitleBarView
import com.meldara.record.view.PopVoiceView
import com.meldara.record.view.ShadowBtView
import com.meldara.room.task.action.ActionModel
import com.meldara.room.task.step.PlayTextStep
import com.meldara.room.task.step.StepListener
import com.meldara.xpopup.impl.FullScreenPopupView

/*
* 语音播放弹框
 * */
class VoicePlayPop(context: Context, private val layoutType: Int, private val playTextStep: PlayTextStep) : FullScreenPopupView(context) {

    private lateinit var popTitleBar: PopTitleBarView
    private lateinit var popVoiceView: PopVoiceView
    private lateinit var tvRePlay: ShadowBtView
    private lateinit var vTouchBack: View
    /**
     * This is lateinit, so setViewClickListener must run before an agent taps the back view.
     * Otherwise the access throws UninitializedPropertyAccessException.
     */
    private lateinit var mClickListener: ViewClickListener
    /**
     * This is read once at construction, so the back handler never sees later changes.
     * disposePlayVoice reads the room's live value instead.
     */
    private val isAgent: Boolean

    init {
        isAgent = playTextStep.recordRoom.isAgent
    }

    fun setViewClickListener(clickListener: ViewClickListener) {
        mClickListener = clickListener
    }

    interface ViewClickListener {
        fun back()
    }

    override fun onCreate() {
        super.onCreate()
        initView()
        initConfig()
        initListener()
    }

    override fun getImplLayoutId(): Int {
        // The layout depends only on whether layoutType equals TYPE_RECORD_REMOTE.
        return ((layoutType == CommonConstant.TYPE_RECORD_REMOTE) yes {
            R.layout.pop_voice_play_remote_new
        }).otherwise {
            R.layout.pop_voice_play_new
        }
    }

    private fun initView() {
        vTouchBack = findViewById(R.id.v_touch_back)
        popTitleBar = findViewById(R.id.popTitleBar)
        popVoiceView = findViewById(R.id.popVoiceView)
        tvRePlay = findViewById(R.id.tv_replay)
        // Both start hidden, and nothing in this class shows them again.
        popVoiceView.setAnswerShow(false)
        popVoiceView.setAnimationShow(false)
    }

    private fun initConfig() {
        BusinessRuleUtils.changeTitle(popTitleBar.findViewById<TextView>(R.id.tv_title),popTitleBar.findViewById<TextView>(R.id.tv_hint),playTextStep)

        // 初始化提问文本
        popVoiceView.setQuestionText(playTextStep.playText)
    }

    private fun initListener() {

        // Step actions reach the popup only through this listener. handleActionModel then filters
        // them by type.
        playTextStep.addListener(object : StepListener {
            override fun actionChanged(actionModel: ActionModel) {
                handleActionModel(actionModel)
            }
        })

        tvRePlay.setOnClickListener {
            // Only the owner can replay. Taps from others do nothing.
            if (playTextStep.isOwner) {
                playTextStep.reExec()
            }
        }
        vTouchBack.setOnClickListener {
            // Back is forwarded only when isFastClick returns true and the room is an agent room.
            if (ClickCheck.isFastClick()) {
                if (isAgent) {
                    mClickListener.back()
                }
            }
        }
    }

    /**
     * pop is always this when called from handleActionModel. Statuses other than 1, 2 and 5 are
     * ignored.
     */
    private fun disposePlayVoice(model: ActionModel, pop: VoicePlayPop) {
        val status = model.status

        when (status) {
            // 开始播放
            1 -> if (pop.playTextStep.recordRoom.isAgent) {
                pop.playTextStep.playVoice(model, true,CommonConstant.MAX_DISPATCH_SIZE)
            }
            // 播放中，文本同步显示
            2 -> {
                // When canMove is false, the index update is skipped entirely.
                if (!pop.popVoiceView.canMove()) {
                    return
                }

                // For example, ext {"idx": 3} moves the text to index 3. A null ext or a missing
                // key gives null, so nothing moves.
                val idx = model.ext?.get("idx") as Int?
                if (idx != null) {
                    pop.popVoiceView.moveTextShowForIdx(idx)
                }
            }
            // 播放结束
            5 -> pop.popVoiceView.moveFullScroll(false)
        }
    }

    // 处理声音的操作
    private fun handleActionModel(actionModel: ActionModel) {
        // Only type 1 (play voice) is handled; other types are ignored.
        val type = actionModel.type
        when (type) {
            1 -> disposePlayVoice(actionModel, this)
        }
    }

}
