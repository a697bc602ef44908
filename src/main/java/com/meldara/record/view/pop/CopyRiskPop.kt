/*
 * Runs a full-screen popup where each character of a risk statement is hand-written on a shared
 * whiteboard, then recognised, uploaded and submitted as a batch. RiskWordStep actions drive it
 * through handleActionModel: type 8 actions handle each character's wait, snapshot and failure
 * feedback, and type 10 actions submit the collected RiskEntity list. Board sync data arrives
 * through the room message listener and the board callback. The agent side records stroke
 * coordinates and takes snapshots, while the owner side schedules execute of the current action
 * after a pause. onCreate wires views and listeners, onShow creates the board, and onDismiss
 * cancels the timer and tears the board down.
 */
package com.meldara.record.view.pop

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.meldara.common.utils.ClickCheck
import com.meldara.common.utils.DisplayUtils
import com.meldara.common.utils.StringUtils
import com.meldara.common.utils.ToastUtils
import com.meldara.common.utils.log.LogUtil
import com.meldara.record.R
import com.meldara.record.util.BitmapUtil
import com.meldara.record.util.BusinessRuleUtils
import com.meldara.record.util.LottieAnimationUtils
import com.meldara.record.view.ShadowBtView
import com.meldara.record.view.pop.impl.IPopListener
import com.meldara.room.board.Board
import com.meldara.room.board.BoardCallback
import com.meldara.room.board.BoardParam
import com.meldara.room.entity.RiskEntity
import com.meldara.room.listener.MessageListener
import com.meldara.room.task.action.ActionModel
import com.meldara.room.task.step.RiskWordStep
import com.meldara.room.task.step.StepListener
import com.meldara.xpopup.XPopup
import com.meldara.xpopup.impl.FullScreenPopupView
import com.google.gson.Gson
import com.tencent.teduboard.TEduBoardController

import java.io.File
import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject

/**
 * mElapsedMs seeds the agent's chronometer, and mRiskWordStep supplies the words, room, role flags
 * and the recognise/upload/submit calls used below.
 */
class CopyRiskPop(private val mActivity: Activity, context: Context, private val mElapsedMs: Long, val mRiskWordStep: RiskWordStep) : FullScreenPopupView(context) {
    private var isNeedBackgroundUrl = true
    private lateinit var flBorad: FrameLayout
    private lateinit var back: RelativeLayout
    private lateinit var tvTip: TextView
    private lateinit var tvContent: TextView
    private lateinit var tvClear: ShadowBtView
    private lateinit var tvChronometer: Chronometer
    private lateinit var btOwner: Button
    /**
     * Board wraps an inner mBoard, on which sync data, callbacks, clearing, background and
     * snapshots are applied.
     */
    internal lateinit var mBoard: Board
    private var mUploadAction: ActionModel? = null
    /**
     * Holds stroke points as "x,y," pairs, with "-1,0," marking each pen lift. It is reset when a
     * new character starts waiting and on clear actions 101 to 103.
     */
    internal var mTrackCoordinateBuffer = StringBuffer()
    /**
     * Set by each type 8 status 1 action. Read by the snapshot callback and by the owner's delayed
     * execute.
     */
    internal var mCurrentAction: ActionModel? = null
    /**
     * Gains one entry per word whose recognition and picture upload both succeed. The whole list
     * is sent in submitResult.
     */
    internal var mRiskEntities = arrayListOf<RiskEntity>()
    private lateinit var boardCallback: BoardCallback
    /**
     * Replaced on each delay call; cancelled on every owner sync batch and on dismiss.
     */
    private var timer: Timer? = null
    private lateinit var popListener: IPopListener
    private lateinit var mLottieAnima: LottieAnimationUtils
    fun setPopClick(listener: IPopListener) {
        this.popListener = listener
    }

    override fun getImplLayoutId(): Int {
        return R.layout.pop_copy_risk
    }

    /**
     * initView must run first, because initConfig and setListener use its views and the Board it
     * builds.
     */
    override fun onCreate() {
        super.onCreate()
        initView()
        initConfig()
        setListener()
    }

    override fun onShow() {
        super.onShow()
        // The Board is built in initView but only attached to its container here, with a "1:1"
        // parameter.
        mBoard.create(flBorad, BoardParam("1:1"))
    }

    /**
     * The timer is cancelled first so no delayed execute reaches a destroyed board; the board is
     * cleared and destroyed before the superclass dismiss.
     */
    override fun onDismiss() {
        timer?.cancel()
        mBoard.clear()
        mBoard.destroy()
        super.onDismiss()
    }

    private fun initView() {
        tvTip = findViewById(R.id.tv_tips)
        tvContent = findViewById(R.id.tv_content)
        tvClear = findViewById(R.id.tv_clear)
        flBorad = findViewById(R.id.board_view_container)
        back = findViewById(R.id.back)
        btOwner = findViewById(R.id.bt_owner)
        mBoard = Board(mRiskWordStep.recordRoom, mActivity)
        tvChronometer = findViewById(R.id.chronometer)
        tvTip.text = mRiskWordStep.playText
        // Only non-owners see btOwner, and the clear button is enabled only for the owner.
        if (mRiskWordStep.isOwner) {
            btOwner.visibility = View.GONE
        }
        mLottieAnima = LottieAnimationUtils(context)
        tvClear.setEnable(mRiskWordStep.isOwner)
    }

    private fun initConfig() {
        if (mRiskWordStep.recordRoom.isAgent) {
            tvChronometer.visibility = View.VISIBLE
            // Backdating the base makes the clock start at mElapsedMs milliseconds already elapsed,
            // so 65000 shows 01:05.
            tvChronometer.base = SystemClock.elapsedRealtime() - mElapsedMs
            tvChronometer.format = "%s"
            tvChronometer.start()
        }
        val tvTitle: TextView = findViewById(R.id.tv_title)
        val tvHint: TextView = findViewById(R.id.tv_hint)
        BusinessRuleUtils.changeTitle(tvTitle, tvHint, mRiskWordStep)
    }

    private fun setListener() {
        tvClear.setOnClickListener {
            mBoard.clear()
        }
        back.setOnClickListener {
            // popListener is lateinit, so setPopClick must be called before an agent taps back.
            val listener = popListener
            if (mRiskWordStep.recordRoom.isAgent) {
                listener.back()
            }
        }
        mRiskWordStep.addListener(object : StepListener {
            override fun actionChanged(actionModel: ActionModel) {
                handleActionModel(actionModel)
            }
        })
        mRiskWordStep.recordRoom.addMsgListener(object : MessageListener {
            override fun onReceiveBoardMessage(data: ByteArray) {
                LogUtil.d("------1")
                // Incoming bytes are turned into a string and fed to the board; the agent also
                // parses the same string for coordinates.
                mBoard.mBoard.addSyncData(StringUtils.arrayToString(data))//add black board

                if (mRiskWordStep.recordRoom.isAgent) {//agent records the drawing coordinates
                    handAgentTEBSync(StringUtils.arrayToString(data))
                }
            }
        })

        boardCallback = object : BoardCallback(mRiskWordStep.recordRoom) {
            override fun onTEBSyncData(data: String) {
                super.onTEBSyncData(data)
                LogUtil.d("------4")
                if (mRiskWordStep.recordRoom.isAgent) {//agent records the drawing coordinates
                    LogUtil.d("------2")
                    handAgentTEBSync(data)
                }
                // The agent and owner checks are independent, so a party with both flags runs both
                // handlers.
                if (mRiskWordStep.isOwner) {
                    LogUtil.d("onTEBSyncData mRiskWordStep.isOwner " + mRiskWordStep.isOwner)
                    handOwnerTEBSync(data)
                }
            }

            override fun onTEBInit() {
                // The board is wiped before the superclass init handling runs.
                mBoard.mBoard.clear(true)//delete all
                super.onTEBInit()
            }

            override fun onTEBHistroyDataSyncCompleted() {
                super.onTEBHistroyDataSyncCompleted()
                // After history sync, existing content is removed and a fixed global background
                // picture is set.
                mBoard.mBoard.clear(true)//delete all
                mBoard.mBoard.setGlobalBackgroundPic("https://assets.example/img/mi.png", 0, 0)
            }

            override fun onTEBSnapshot(path: String?, code: Int, msg: String?) {
                LogUtil.d("onTEBSnapshot-------1")
                // A missing path or a path that is not a file reports failure 2 for the word.
                val imgFile = File(path ?: "")
                if (imgFile.isFile) {
                    val base64Str = "data:image/jpeg;base64," + BitmapUtil.fileToBase64(imgFile)
                    val model = mCurrentAction
                    if (model != null) {
                        val track = mTrackCoordinateBuffer.toString()
                        // The word is the character at the action's seq, so riskWords must be
                        // non-null here. For example, with riskWords "ABCDE" and seq 2 the word is
                        // "C".
                        recHandWriteWord(model, track, mRiskWordStep.riskWords!!.get(model.seq).toString(), base64Str)
                    }
                } else {
                    mCurrentAction?.let { mRiskWordStep.dispatchFail(it, 2) }
                }
            }
        }
        mBoard.mBoard.addCallback(boardCallback)
    }


    /**
     * Actions are dispatched on type and then status. Unlisted combinations are ignored.
     */
    private fun handleActionModel(actionModel: ActionModel) {
        LogUtil.d("actionChanged " + Gson().toJson(actionModel))
        LogUtil.d("actionChanged type " + actionModel.type + " actionChanged code" + actionModel.ext?.get("code"))
        when (actionModel.type) {
            1 -> {
                // Voice playback for a type 1 action happens only on the agent side.
                if (actionModel.status == 1 && mRiskWordStep.recordRoom.isAgent) {//播放
                    mRiskWordStep.playVoice(actionModel)

                }
            }
            8 -> {
                when (actionModel.status) {
                    1 -> {//wait 采集
                        if (mRiskWordStep.recordRoom.isAgent) {
                            // Only the agent fills the buffer, so only the agent clears it for the
                            // new character.
                            mTrackCoordinateBuffer.setLength(0)
                        }
                        mCurrentAction = actionModel

                        // Highlights from the current character onward; see renderRichText.
                        mRiskWordStep.riskWords?.let { renderRichText(it, mCurrentAction!!.seq) }//第一次渲染
                    }
                    3 -> {//上传
                        LogUtil.d("DISPATCH_STATUS_EXEC-------1")
                        if (mRiskWordStep.recordRoom.isAgent) {//代表业务方
                            // ClickCheck.interval gates snapshot so repeated status 3 actions in
                            // quick succession do not each take one. The result arrives in
                            // onTEBSnapshot.
                            if (ClickCheck.interval()) {
                                snapShot()
                            }
                        }
                    }
                    4 -> {
                        val code = actionModel.ext?.get("code")
                        LogUtil.d("code " + code)
                        val charAt = mRiskWordStep.riskWords!!.get(actionModel.seq)
                        // A null ext also yields a null code, which counts as non-zero. Code 9
                        // (the upload code 99999 case in recHandWriteWord) picks a different
                        // wording from other codes. The quoted character is inserted into the
                        // toast.
                        if (code != 0) {//转化失败
                            ToastUtils.showToast(context, context.getString(com.meldara.record.R.string.c0053, "“$charAt”", if (code == 9) "失败" else "错误"))
                            mBoard.mBoard.clear(false)
                        }
                    }
                }
            }
            10 -> {
                when (actionModel.status) {
                    1 -> {

                        mUploadAction = actionModel
                        // The index equals the string length, so renderRichText adds no spans and
                        // the whole text shows plain.
                        mRiskWordStep.riskWords?.let { renderRichText(it, mRiskWordStep.riskWords!!.length) }
                        mBoard.mBoard.clear(false)
                        if (mRiskWordStep.recordRoom.isAgent) {
                            mLottieAnima.show()
                            // Only the agent shows the animation and submits; submitResult
                            // dismisses the animation when a result comes back.
                            submitResult()
                        }
                    }
                    4 -> {//fail

                        val code = actionModel.ext?.get("code")
                        // A missing ext or any non-zero code opens the retry popup; only code 0
                        // shows the completion toast.
                        if (code != 0) {
                            LogUtil.d("ActionModel.RESULT_STATUS_EXCEPTION====9")
                            showCommitFail()
                        } else if (code == 0) {
                            ToastUtils.showToast(mActivity, "抄录完成")
                        }
                    }
                }
            }
        }
    }

    internal fun handAgentTEBSync(data: String?) {
        // Expects JSON of the form {"value":{"actions":[...]}}; a missing key or unparsable text
        // throws.
        val jsonObject = JSONObject(data)
        val value = jsonObject.getJSONObject("value")
        val actionArr = value.getJSONArray("actions")
        //draw coordinate
        val len = actionArr.length()
        if (len > 0)
            // For actions [{action:1,x:10,y:20},{action:3,x:11,y:21}], the buffer gains
            // "10,20,11,21,-1,0,". Action 3 appends its point and then the pen-lift marker.
            for (i in 0 until len) {
                // The action field is read as text and converted to Int, so a non-numeric value
                // throws.
                val action = actionArr.getJSONObject(i).get("action").toString().toInt()
                if (action == 101 || action == 102 || action == 103) {//clean drawing
                    mTrackCoordinateBuffer.setLength(0)
                } else {
                    if (actionArr.getJSONObject(i).has("x"))
                        mTrackCoordinateBuffer.append(actionArr.getJSONObject(i).get("x")).append(",")

                    if (actionArr.getJSONObject(i).has("y"))
                        mTrackCoordinateBuffer.append(actionArr.getJSONObject(i).get("y")).append(",")

                    if (action == 3) //mouse up the coordinate to -1,0,
                        mTrackCoordinateBuffer.append("-1,0,")
                }
            }
    }

    internal fun handOwnerTEBSync(data: String?) {
        // Each sync batch cancels any pending execute, so execute fires only about 2000 ms after
        // the last batch that contained action 7.
        timer?.cancel()
        val jsonObject = JSONObject(data)
        val value = jsonObject.getJSONObject("value")
        val actionArr = value.getJSONArray("actions")
        val len = actionArr.length()
        if (len > 0)
            for (i in 0 until len) {
                val action = actionArr.getJSONObject(i).get("action").toString().toInt()
                if (action == 7) {

                    // Breaking after the first action 7 ensures each batch schedules at most one
                    // timer.
                    delay(2000)

                    break
                }
            }
    }

    /**
     * 标记
     */
    private fun renderRichText(str: String, index: Int) {
        // The character at index is set to 17 dp, and every character from index to the end gets
        // the highlight colour. For "ABCDE" with index 2, "C" is enlarged and "CDE" is coloured.
        // An index past the last character leaves the text unstyled.
        val stringBuilder = SpannableStringBuilder(str)
        if (index <= str.length - 1) {
            val foregroundColorSpan = ForegroundColorSpan(context.resources.getColor(com.meldara.record.R.color.color_FF890D))
            val sizeSpan = AbsoluteSizeSpan(17, true)
            stringBuilder.setSpan(sizeSpan, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            stringBuilder.setSpan(foregroundColorSpan, index, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tvContent.text = stringBuilder
    }

    private fun delay(delayMs: Long) {
        // TimerTask runs off the main thread, so execute is posted back through runOnUiThread.
        // mCurrentAction is read when the timer fires, not when it was scheduled.
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                mActivity.runOnUiThread {
                    mCurrentAction?.let { mRiskWordStep.execute(it) }
                }
            }
        }, delayMs)
    }

    private fun snapShot() {
        //snapshot获取此次手写曲线的bitmap
        val snapshotInfo = TEduBoardController.TEduBoardSnapshotInfo()
        // Snapshots go to filesDir/sign/<current millis>.png. mkdir creates only the single sign
        // level, under filesDir.
        val dir = context.filesDir.toString() + "/sign/"  //设置snapshotInfo.path为自己想要存储的地址即可
        val fileName = System.currentTimeMillis().toString() + ".png"
        val file = File(dir)
        if (!file.exists()) {
            file.mkdir()
        }
        snapshotInfo.path = dir + fileName
        // The snapshot outcome comes back asynchronously through onTEBSnapshot in boardCallback.
        mBoard.mBoard.snapshot(snapshotInfo)

    }

    //recognise
    internal fun recHandWriteWord(actionModel: ActionModel, strTrack: String, word: String, base64: String) {
        // Recognition runs first, and its logId is paired with the uploaded picture URL. Only when
        // both succeed is a RiskEntity stored, success dispatched and the board cleared. Upload
        // code 99999 dispatches failure 9, and any other failure dispatches 2.
        mRiskWordStep.textRecognize(actionModel, base64, strTrack, word, { logId ->
            run {
                //upload approve picture
                mRiskWordStep.recordRoom.uploadPicture(base64) { code, msg, picUrl ->

                    if (code == 0 && picUrl != null && picUrl.picUrl != null) {
                        mRiskEntities.add(RiskEntity(logId, picUrl.picUrl))
                        mRiskWordStep.dispatchSuccess(actionModel)
                        mBoard.clear()

                    } else if (code == 99999) {
                        mRiskWordStep.dispatchFail(actionModel, 9)
                    } else {
                        mRiskWordStep.dispatchFail(actionModel, 2)
                    }
                }
            }
        })
    }

    /**
     * 回调确认结果
     */
    private fun submitResult() {
        // Does nothing until a type 10 status 1 action has set mUploadAction. The animation is
        // dismissed whatever code comes back.
        mUploadAction?.let {
            mRiskWordStep.submitResult(it, mRiskEntities) { code, msg ->
                mLottieAnima.dismiss()
            }
        }
    }

    private fun showCommitFail() {
        val title = resources.getString(R.string.c00148)
        val tips = resources.getString(R.string.c00149)
        // Click id 1 leaves the popup open; any other id resubmits the same entity list and closes
        // the popup.
        val exitPop = StopRecordPop(context, title, "", tips)
        exitPop.setClick(object : StopRecordPop.ViewClickListener {
            override fun onClick(rId: Int) {
                when (rId) {
                    1 -> {
                    }
                    else -> {
                        submitResult()
                        exitPop.dismiss()
                    }
                }
            }
        })
        // Back presses and outside taps are disabled, so the popup's buttons are the only way to
        // close it.
        XPopup.Builder(getContext())
                .isViewMode(true)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .popupWidth(DisplayUtils.dp2px(getContext(), 300f))
                .shadowBgColor(resources.getColor(R.color.color_70_282A35))
                .animationDuration(0)
                .asCustom(exitPop).show()
    }
}
