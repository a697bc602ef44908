/*
 * Shows a full-screen popup where a room participant draws a signature on a shared whiteboard, and
 * the agent side snapshots and uploads it. The board is built in onCreate, created inside its
 * container in onShow, and cleared and destroyed in onDismiss. Step action changes drive the flow.
 * A sign action with status 1 becomes the current action, status 3 makes the agent take a
 * snapshot, and onTEBSnapshot encodes that file and passes it to upLoadPicture, which signs the
 * file. On the owner side, board sync data sets mHasBoardData, and confirm refuses to proceed
 * while it is false.
 */
package com.meldara.record.view.pop

import android.content.Context
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.meldara.common.utils.ClickCheck
import com.meldara.common.utils.StringUtils
import com.meldara.common.utils.ToastUtils
import com.meldara.common.utils.log.LogUtil
import com.meldara.record.AppApplication
import com.meldara.record.R
import com.meldara.record.util.BitmapUtil
import com.meldara.record.util.BusinessRuleUtils
import com.meldara.record.util.LottieAnimationUtils
import com.meldara.record.view.ShadowBtView
import com.meldara.room.board.Board
import com.meldara.room.board.BoardCallback
import com.meldara.room.board.BoardParam
import com.meldara.room.listener.MessageListener
import com.meldara.room.task.action.ActionModel
import com.meldara.room.task.step.SignStep
import com.meldara.room.task.step.StepListener
import com.meldara.xpopup.impl.FullScreenPopupView
import com.tencent.teduboard.TEduBoardController
import java.io.File
import org.json.JSONObject

class SignPop(context: Context, private val mTimeStr: String, private val mSignStep: SignStep) :
    FullScreenPopupView(context) {
    /**
     * Set only when a sign action (type 6) arrives with status 1. While it is null, confirm,
     * snapshot failures and upload results do nothing with the step.
     */
    private var mCurrentActionModel: ActionModel? = null
    private var mHasBoardData: Boolean = false// 是否已经有画板数据
    private lateinit var flBoard: FrameLayout
    private lateinit var viewOwner: Button
    private lateinit var tvClear: ShadowBtView
    private lateinit var tvConfirm: ShadowBtView
    private lateinit var tvTip: TextView
    private lateinit var tvBack: RelativeLayout
    /**
     * Assigned in initData, so onShow and onDismiss rely on onCreate having run first.
     */
    lateinit var mBoard: Board
    private lateinit var boardCallback: BoardCallback
    private lateinit var rlContainer: RelativeLayout
    private lateinit var tvChronometer: Chronometer // 时间
    private lateinit var mLottieAnima: LottieAnimationUtils
    /**
     * setClick must be called before an agent taps back, because reading this lateinit earlier
     * throws.
     */
    private lateinit var mClickListener: ViewClickListener
    /**
     * Read once at construction, while confirm and onTEBSyncData read mSignStep.isOwner again each
     * time.
     */
    private val isOwner: Boolean = mSignStep.isOwner

    interface ViewClickListener {
        fun back()
    }

    /**
     * The order matters: views are bound first, initData creates mBoard, and initListener then
     * registers callbacks on that board.
     */
    override fun onCreate() {
        super.onCreate()
        initView()
        initData()
        if (mSignStep.recordRoom.isAgent) {
            initTimeView()
        }
        initListener()
    }

    override fun onShow() {
        super.onShow()
        // The board parameter is the container's current size as "width:height", for example
        // "1080:600" for a 1080×600 container.
        mBoard.create(flBoard, BoardParam("${flBoard.width}:${flBoard.height}"))
    }

    override fun onDismiss() {
        // The board is cleared before it is destroyed, so its content is wiped while it still
        // exists.
        mBoard.clear()
        mBoard.destroy()
        super.onDismiss()
    }

    private fun initView() {
        flBoard = findViewById(R.id.board_view_container)
        viewOwner = findViewById(R.id.view_ower)
        tvClear = findViewById(R.id.tv_clear)
        tvConfirm = findViewById(R.id.tv_confirm)
        tvTip = findViewById(R.id.tv_content)
        tvBack = findViewById(R.id.back)
        rlContainer = findViewById(R.id.rl_container)
        tvChronometer = findViewById(R.id.chronometer)
        mLottieAnima = LottieAnimationUtils(context)
    }

    private fun initData() {
        tvTip.text = mSignStep.playText
        LogUtil.d("isOwner $isOwner")
        if (!isOwner) {
            viewOwner.visibility = View.VISIBLE
        }
        // The !! throws if the application instance or its mContext is null.
        mBoard = Board(mSignStep.recordRoom, AppApplication.instance?.mContext!!)
        val tvTitle: TextView = findViewById(R.id.tv_title)
        val tvHint: TextView = findViewById(R.id.tv_hint)
        BusinessRuleUtils.changeTitle(tvTitle, tvHint, mSignStep)
        tvClear.setEnable(isOwner)
        tvConfirm.setEnable(isOwner)
    }

    private fun initTimeView() {
        // mTimeStr is read as "minutes:seconds". "02:30" gives 150 seconds, so base is now minus
        // 150000 ms and the clock starts at 02:30 and counts up. A string without a colon or with
        // non-numbers throws.
        val temp = mTimeStr.split(":")
        val timeValue: Long = temp[0].toLong() * 60 + temp[1].toLong()
        tvChronometer.visibility = View.VISIBLE
        tvChronometer.base = SystemClock.elapsedRealtime() - timeValue * 1000
        tvChronometer.format = "%s"
        tvChronometer.start()
        tvChronometer.visibility = View.VISIBLE
    }

    private fun initListener() {
        tvClear.setOnClickListener {
            // Resetting the flag makes confirm refuse until a later sync reports drawing data
            // again.
            mHasBoardData = false
            mBoard.clear()
        }
        tvConfirm.setOnClickListener {
            // confirm runs only when ClickCheck.isFastClick() returns true.
            if (ClickCheck.isFastClick()) {
                confirm()
            }
        }
        tvBack.setOnClickListener {
            val listener = mClickListener
            // Only the agent forwards back to the listener; taps from others are ignored.
            if (mSignStep.recordRoom.isAgent) {
                listener.back()
            }
        }
        mSignStep.addListener(object : StepListener {
            override fun actionChanged(actionModel: ActionModel) {
                handleActionModel(actionModel)
            }
        })
        mSignStep.recordRoom.addMsgListener(object : MessageListener {
            override fun onReceiveBoardMessage(data: ByteArray) {
                // Raw board bytes from the room are turned into a string and fed to the board as
                // sync data.
                mBoard.mBoard.addSyncData(StringUtils.arrayToString(data))
            }
        })
        boardCallback =
            object : BoardCallback(mSignStep.recordRoom) {
                override fun onTEBSnapshot(path: String?, code: Int, msg: String?) {
                    // Only the agent uploads the snapshot. A missing path, a path that is not a
                    // file or a file that can't be encoded reports failure 2 for the current
                    // action and takes the loading animation down.
                    if (mSignStep.recordRoom.isAgent) {
                        val file = File(path ?: "")
                        val fileToBase64 = if (file.isFile) BitmapUtil.fileToBase64(file) else null
                        if (fileToBase64 != null) {
                            upLoadPicture(fileToBase64)
                        } else {
                            mLottieAnima.dismiss()
                            mCurrentActionModel?.run {
                                mSignStep.dispatchFail(this, 2)
                            }
                        }
                    }
                }

                override fun onTEBInit() {
                    // The board is cleared with true on init and again after history sync
                    // completes, before the background picture is set.
                    mBoard.mBoard.clear(true)
                    super.onTEBInit()
                }

                override fun onTEBHistroyDataSyncCompleted() {
                    super.onTEBHistroyDataSyncCompleted()
                    mBoard.mBoard.clear(true)
                    mBoard.mBoard.setGlobalBackgroundPic(
                        "https://static.example/img/test/big_sign_bg.png",
                        0,
                        0
                    )
                }

                override fun onTEBSyncData(data: String) {
                    super.onTEBSyncData(data)
                    // Only the owner inspects its own sync data to decide whether confirm may
                    // proceed.
                    if (mSignStep.isOwner) {
                        handleOwnerTEBSync(data)
                    }
                }
            }
        mBoard.mBoard.addCallback(boardCallback)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.pop_sign
    }

    fun setClick(viewClickListener: ViewClickListener) {
        mClickListener = viewClickListener
    }

    private fun confirm() {
        // Confirm needs both ownership and a current sign action. If nothing has been drawn, it
        // shows toast c0054 instead of confirming.
        if (mSignStep.isOwner && mCurrentActionModel != null) {
            LogUtil.d("confirm hasBoardData:$mHasBoardData")
            if (mHasBoardData) {
                mCurrentActionModel?.run {
                    mSignStep.confirm(this)
                }
            } else {
                ToastUtils.showToast(
                    context,
                    context.getString(R.string.c0054)
                )
            }
        }
    }

    /**
     * 拥有者画板内容改变
     */
    private fun handleOwnerTEBSync(data: String) {
        LogUtil.d("handleOwnerTEBSync $data")
        // 是否有画板数据
        var hasBoardData = false
        // getJSONObject and getJSONArray throw JSONException when "value" or "actions" is missing.
        val body = JSONObject(data)
        val baseValue: JSONObject = body.getJSONObject("value")
        val actions = baseValue.getJSONArray("actions")
        if (actions.length() > 0) {
            var i = 0
            val length = actions.length()
            // The scan stops with false at the first action code of 101, 102, 103 or 201, and sets
            // true only when every action lies outside that list. Codes [1, 2] give true, [1, 101]
            // give false, and an empty array stays false. A non-numeric code makes Integer.valueOf
            // throw.
            while (true) {
                val curAction = actions.getJSONObject(i).get("action").toString()
                if (Integer.valueOf(curAction) !in listOf(101, 102, 103, 201)) {
                    if (i + 1 < length) {
                        i++
                    } else {
                        hasBoardData = true
                        break
                    }
                } else {
                    break
                }
            }
        }
        LogUtil.d("handleOwnerTEBSync hasBoardData:$hasBoardData")
        mHasBoardData = hasBoardData
    }

    // 播放语音
    private fun SignPop.disposePlayVoice(
        actionModel: ActionModel,
        pop: SignPop
    ) {
        // Voice plays only for status 1, and only on the agent.
        if (actionModel.status == 1 && pop.mSignStep.recordRoom.isAgent) {
            mSignStep.playVoice(actionModel)
        }
    }

    // 开始签字
    private fun SignPop.disposeSign(
        actionModel: ActionModel,
        pop: SignPop
    ) {
        // Status 1 stores the action for later steps, 3 starts the agent's snapshot under the
        // loading animation, and 4 reports the result to the owner. Other statuses are ignored.
        when (actionModel.status) {
            1 -> {
                pop.mCurrentActionModel = actionModel
            }
            3 -> {
                if (pop.mSignStep.recordRoom.isAgent) {
                    mLottieAnima.show()
                    snapShot()
                }
            }
            4 -> {
                if (pop.isOwner) {
                    val ext = actionModel.ext
                    // The owner sees toast c0052 when ext is missing or its "code" entry is not 0.
                    if (ext == null || ext["code"] != 0) {
                        ToastUtils.showToast(
                            context,
                            context.getString(R.string.c0052)
                        )
                    }
                }
            }
        }
    }

    private fun handleActionModel(actionModel: ActionModel) {
        // Only type 1 (voice) and type 6 (sign) actions are handled; all other types are dropped.
        when (actionModel.type) {
            1 -> disposePlayVoice(actionModel, this)
            6 -> disposeSign(actionModel, this)
            else -> {}
        }
    }

    private fun snapShot() {
        val snapshotInfo = TEduBoardController.TEduBoardSnapshotInfo()
        // The snapshot goes to filesDir/sign/<current millis>.png, and its result comes back
        // through onTEBSnapshot.
        val path = context.filesDir.toString() + "/sign/"//保存路径
        val fileName = "${System.currentTimeMillis()}.png"//设置文件名
        val file = File(path)
        if (!file.exists()) {
            // mkdir creates only the last directory, which is enough here because filesDir already
            // exists.
            file.mkdir()
        }
        snapshotInfo.path = path + fileName
        mBoard.mBoard.snapshot(snapshotInfo)
    }

    fun upLoadPicture(imageBase64: String) {
        mSignStep.recordRoom.uploadPicture("data:image/jpeg;base64,$imageBase64")
        { code, _, data ->
            when (code) {
                0 -> {
                    mCurrentActionModel?.run {
                        mSignStep.signFile(
                            this,
                            data!!.picUrl
                        ) { code, _ ->
                            mLottieAnima.dismiss()
                            // The board is cleared with false only when signing the file returns
                            // code 0.
                            if (code == 0)
                                mBoard.mBoard.clear(false)
                        }
                    }
                }
                99999 -> {
                    mLottieAnima.dismiss()
                    mCurrentActionModel?.run {
                        mSignStep.dispatchFail(this, 9)
                    }
                }
                else -> {
                    mLottieAnima.dismiss()
                    mCurrentActionModel?.run {
                        mSignStep.dispatchFail(this, 2)
                    }
                }
            }
        }
    }
}
