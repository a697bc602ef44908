/*
 * A full-screen popup for an offline signing step, whose layout is chosen by type (remote or
 * local). On creation it binds its views, sets the title, hint and confirm state from the step,
 * then wires the click handlers and subscribes to the step's action changes. Voice actions (type
 * 1) trigger playback or hide the owner button, and signing actions (type 7) are stored for the
 * confirm button to submit. Dismissing the popup also dismisses the Lottie animation.
 */
package com.meldara.record.view.pop

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.meldara.common.utils.ClickCheck
import com.meldara.record.R
import com.meldara.record.common.CommonConstant
import com.meldara.record.util.BusinessRuleUtils
import com.meldara.record.util.LottieAnimationUtils
import com.meldara.record.view.ShadowBtView
import com.meldara.room.task.action.ActionModel
import com.meldara.room.task.step.SignOfflineStep
import com.meldara.room.task.step.StepListener
import com.meldara.xpopup.impl.FullScreenPopupView

//离线签字
class SignOffLinePop(context: Context, val type: Int, private val mSignStep: SignOfflineStep) : FullScreenPopupView(context) {
    /**
     * Holds the latest signing action with status 1. It stays null until one arrives, so confirm
     * taps before then do nothing.
     */
    private var mCurrentActionModel: ActionModel? = null
    lateinit var mLottieAnima: LottieAnimationUtils
    lateinit var tvPlayText: TextView
    lateinit var tvConfirm: ShadowBtView
    lateinit var rlBack: RelativeLayout
    lateinit var imageButton: ImageButton
    lateinit var mViewClickListener: ViewClickListener

    override fun getImplLayoutId(): Int {
        //type为2时使用远程布局
        return if (type == CommonConstant.TYPE_RECORD_REMOTE) R.layout.pop_sign_offline_remote else R.layout.pop_sign_offline
    }

    override fun onCreate() {
        super.onCreate()
        // initView must run first, because initConfig and setListener read the lateinit views it
        // assigns.
        initView()
        initConfig()
        setListener()
    }

    override fun onDismiss() {
        mLottieAnima.dismiss()
        super.onDismiss()
    }

    interface ViewClickListener {
        fun back()
    }

    fun setClick(viewClickListener: ViewClickListener) {
        this.mViewClickListener = viewClickListener
    }

    private fun initView() {
        mLottieAnima = LottieAnimationUtils(context)
        tvPlayText = findViewById(R.id.tv_play_text)
        tvConfirm = findViewById(R.id.tv_confirm)
        rlBack = findViewById(R.id.back)
        imageButton = findViewById(R.id.bt_onwer)
        tvPlayText.text = mSignStep.playText
    }

    private fun initConfig() {
        BusinessRuleUtils.changeTitle(findViewById(R.id.tv_title), findViewById(R.id.tv_hint), mSignStep)
        // Non-owners get a disabled confirm button, and setListener also attaches no confirm
        // handler for them.
        tvConfirm.setEnable(mSignStep.isOwner)
    }

    private fun setListener() {
        if (mSignStep.isOwner) {
            tvConfirm.setOnClickListener {
                // The animation is shown and signing proceeds only when ClickCheck.isFastClick()
                // returns true and an action is stored.
                if (ClickCheck.isFastClick()) {
                    mCurrentActionModel?.let { actionModel ->
                        mLottieAnima.show()
                        mSignStep.signAndReadFinish(actionModel)
                    }
                }
            }
        }
        rlBack.setOnClickListener {
            // The back tap is forwarded only when the step's room is on the agent side.
            if (mViewClickListener != null && mSignStep.recordRoom.isAgent) {
                mViewClickListener.back()
            }
        }
        mSignStep.addListener(object : StepListener {
            override fun actionChanged(actionModel: ActionModel) {
                handleActionModel(actionModel)
            }
        })
    }

    private fun handleActionModel(actionModel: ActionModel) {
        // 1语音播报，7离线签字
        when (actionModel.type) {
            1 -> { disposePlayVoice(actionModel) }
            7 -> { disposeSignOffline(actionModel) }
        }
    }

    private fun disposePlayVoice(actionModel: ActionModel) {
        // Status 1 starts playback on the agent side only, status 5 hides the owner button for
        // owners, and other statuses are ignored.
        when(actionModel.status) {
            1 -> {
                if (mSignStep.recordRoom.isAgent) {
                    mSignStep.playVoice(actionModel)
                }
            }
            5 -> {
                if (mSignStep.isOwner) {
                    imageButton.visibility = View.GONE
                }
            }
        }
    }

    private fun disposeSignOffline(actionModel: ActionModel) {
        // Only status 1 replaces the stored action; any other status keeps the previous one.
        if (actionModel.status == 1) {
            mCurrentActionModel = actionModel
        }
    }
}
