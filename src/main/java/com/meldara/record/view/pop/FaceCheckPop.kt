/*
 * Shows a full-screen face-check popup for a FaceCheckStep and keeps a draggable face frame in
 * step between the owner side and the other sides. The owner drags faceDetect; each move is
 * clamped to the container, converted by FaceUtil.interactiveTranslate from screen space into
 * image space, and sent through mStep.dispatch. Action models arrive through a StepListener and
 * are routed by type and status. For face-check models, status 1 stores currentActionModel, status
 * 2 moves the frame on non-owner sides, status 3 runs a countdown before
 * mStep.handlerRoleRecognize, and status 4 shows success or failure. The sizes box, img and
 * imageSize set in initView are shared by every coordinate conversion, so initView must run before
 * any listener fires.
 */
package com.meldara.record.view.pop

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.CountDownTimer
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.meldara.common.otherwise
import com.meldara.common.yes
import com.meldara.common.utils.CommonUtil
import com.meldara.common.utils.DisplayUtils
import com.meldara.common.utils.log.LogUtil
import com.meldara.record.R
import com.meldara.record.common.CommonConstant
import com.meldara.record.util.BusinessRuleUtils
import com.meldara.record.util.LottieAnimationUtils
import com.meldara.record.view.ShadowBtView
import com.meldara.room.task.action.ActionModel
import com.meldara.room.task.step.FaceCheckStep
import com.meldara.room.task.step.StepListener
import com.meldara.room.util.FaceUtil
import com.meldara.room.util.Rect
import com.meldara.room.util.Size
import com.meldara.xpopup.impl.FullScreenPopupView

import java.util.Timer
import java.util.TimerTask

import kotlin.math.roundToInt

/**
 * Takes an Activity as well as a Context because the java.util.Timer callback in delay runs on a
 * background thread and must post back through mActivity.runOnUiThread. mType picks the layout and
 * the coordinate spaces, and mStep supplies the text and owner flag and receives frames and
 * recognition calls.
 */
class FaceCheckPop(
    private val mActivity: Activity,
    context: Context,
    private val mType: Int,
    private val mStep: FaceCheckStep
) :
    FullScreenPopupView(context) {
    /**
     * Read once at construction. It decides whether this side drags and dispatches the frame or
     * only mirrors frames that arrive from the step.
     */
    private val isOwner = mStep.isOwner

    private lateinit var lottieAnimationUtils: LottieAnimationUtils

    private lateinit var faceDetect: RelativeLayout
    private lateinit var tvContent: TextView
    private lateinit var tvRety: ShadowBtView
    private lateinit var tvResult: TextView
    private lateinit var rlContainer: RelativeLayout
    private lateinit var imgeRight: LottieAnimationView
    private lateinit var imgeLeft: LottieAnimationView
    private lateinit var imageScan: ImageView
    private lateinit var lottieScan: LottieAnimationView
    private lateinit var imageState: ImageView
    private lateinit var progressBar: ProgressBar
    private lateinit var back: RelativeLayout
    private lateinit var mClickListner: ViewClickListener
    private var currentActionModel: ActionModel? = null

    private lateinit var imageButton: Button
    private lateinit var imageBitmap: ImageView
    private lateinit var rlResult: RelativeLayout

    /**
     * Uses the remote layout only when mType equals TYPE_RECORD_REMOTE, and the default face-check
     * layout for any other type.
     */
    override fun getImplLayoutId(): Int = (mType == CommonConstant.TYPE_RECORD_REMOTE).yes {
        R.layout.poo_face_check_remote
    }.otherwise { R.layout.pop_face_check }

    fun setViewClickListener(clickListener: ViewClickListener) {
        mClickListner = clickListener
    }

    override fun onCreate() {
        // initView must come before setListener, because the listeners read the views and the
        // sizes that initView assigns.
        super.onCreate()
        initView()
        initConfig()
        setListener()

    }

    /**
     * imageSize is the on-screen frame, box is the screen area the frame may occupy, and img is
     * the image space the frame is translated into. frame stays null until the first drag;
     * delayRoleRecognize builds it from the view position if it is still null.
     */
    private lateinit var imageSize: Size
    private lateinit var box: Size
    private lateinit var img: Size
    private var frame: Rect? = null
    private fun initView() {
        lottieAnimationUtils = LottieAnimationUtils(context)
        faceDetect = findViewById(R.id.face_detect)
        tvContent = findViewById(R.id.tv_content)
        tvRety = findViewById(R.id.tv_retry)
        tvResult = findViewById(R.id.tv_result)
        rlContainer = findViewById(R.id.rl_container)
        imgeRight = findViewById(R.id.image_move_right)
        imgeLeft = findViewById(R.id.image_move_left)
        lottieScan = findViewById(R.id.lottie_scan)
        imageScan = findViewById(R.id.image_scan)
        back = findViewById(R.id.back)
        imageButton = findViewById(R.id.is_owner)
        imageBitmap = findViewById(R.id.image_bitmap)
        rlResult = findViewById(R.id.rl_result)
        imageState = findViewById(R.id.image_state)
        progressBar = findViewById(R.id.progress_bar)
        tvContent.text = mStep.playText
        tvRety.visibility = View.GONE
        rlResult.visibility = View.GONE
        // In remote mode box loses a 230dp strip of width and img is a fixed 222x125dp area.
        // Otherwise both box and img equal the full display, so the translation maps the screen
        // onto itself.
        if(mType == CommonConstant.TYPE_RECORD_REMOTE){
            imageSize = Size(
                DisplayUtils.dp2px(context, 230f),
                DisplayUtils.dp2px(context, 230f)
            )
            box = Size(
                context.resources.displayMetrics.widthPixels - DisplayUtils.dp2px(
                    context,
                    230f
                ),
                context.resources.displayMetrics.heightPixels
            )
            img = Size(
                DisplayUtils.dp2px(context, 222f),
                DisplayUtils.dp2px(context, 125f)
            )
        }else{
            imageSize = Size(
                DisplayUtils.dp2px(context, 230f),
                DisplayUtils.dp2px(context, 230f)
            )
            box = Size(
                context.resources.displayMetrics.widthPixels,
                context.resources.displayMetrics.heightPixels
            )
            img = Size(
                context.resources.displayMetrics.widthPixels,
                context.resources.displayMetrics.heightPixels
            )
        }

        // Non-owners cannot drag, so the move hints are hidden and imageButton is shown instead.
        if (!isOwner) {
            imageButton.visibility = View.VISIBLE
            imgeRight.visibility = View.GONE
            imgeLeft.visibility = View.GONE
        }
        tvRety.setEnable(isOwner)
    }

    private fun initConfig() {
        val title: TextView = findViewById(R.id.tv_title)
        val hint: TextView = findViewById(R.id.tv_hint)
        BusinessRuleUtils.changeTitle(title, hint, mStep)
    }

    /**
     * Raw screen coordinates from the previous touch event. Raw values do not shift while
     * faceDetect itself moves, so each delta measures only finger travel.
     */
    private var lastX = 0
    private var lastY = 0
    /**
     * 0 means the container bounds have not been read yet; they are captured on the first
     * ACTION_DOWN.
     */
    private var maxRight = 0
    private var maxBottom = 0
    private var mAnimation: Animation? = null

    @SuppressLint("ClickableViewAccessibility")
    private fun setListener() {

        // Retry only restarts the 2 s wait on the owner side; on other sides the click does
        // nothing.
        tvRety.setOnClickListener {
            if (isOwner) {
                delay(2000)
            }
        }
        // Every action model from the step is routed through handleActionModel.
        mStep.addListener(object : StepListener {
            override fun actionChanged(actionModel: ActionModel) {
                handleActionModel(actionModel)
            }
        })

        back.setOnClickListener {
            // Calls back only when a listener was set and the room is the agent side.
            if (mClickListner != null && mStep.recordRoom.isAgent) {
                mClickListner.back()
            }
        }
        // Sends only when a face-check model is stored, so frames dragged before status 1 arrives
        // are dropped. CommonUtil.throttle is given 200 as its interval argument.
        val dispatchFrame = CommonUtil.throttle<Rect>({
            currentActionModel?.let { model ->
                mStep.dispatch(model, it)
            }
        }, 200)
        // Only the owner gets a touch listener. Returning true consumes ACTION_DOWN, which is what
        // lets ACTION_MOVE and ACTION_UP reach this listener.
        if (isOwner) {
            faceDetect.setOnTouchListener { _, event ->

                val x = event?.rawX?.toInt()
                val y = event?.rawY?.toInt()
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // A new touch cancels any pending delayed dispatch and hides the hints and
                        // the previous result.
                        timer?.cancel()
                        imgeRight.visibility = View.GONE
                        imgeLeft.visibility = View.GONE
                        tvRety.visibility = View.GONE
                        rlResult.visibility = View.GONE
                        // The container is read at the first touch, when it has already been laid
                        // out.
                        if (maxRight == 0) {
                            maxRight = rlContainer.right
                            maxBottom = rlContainer.bottom
                        }
                        lastX = x!!
                        lastY = y!!
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val dx = x!! - lastX
                        val dy = y!! - lastY
                        // Shifts all four edges by the same delta, so the frame keeps its size.
                        var l = faceDetect.left + dx
                        var t = faceDetect.top + dy
                        var r = faceDetect.right + dx
                        var b = faceDetect.bottom + dy
                        // 不允许小于0
                        if (l < 0) {
                            // Moving r by the overshoot keeps the width. For example, left 5,
                            // right 235, dx -10 gives l = -5, r = 225, and then r = 230, l = 0.
                            r -= l
                            l = 0
                        }
                        if (t < 0) {
                            b -= t
                            t = 0
                        }
                        // 不允许大于父layout的布局
                        if (r > maxRight) {
                            // Pushes the frame back by its overshoot past the container's right
                            // edge. For example, maxRight 1000, l 780, r 1010 gives l = 770, r =
                            // 1000.
                            l -= r - maxRight
                            r = maxRight
                        }
                        if (b > maxBottom) {
                            t -= b - maxBottom
                            b = maxBottom
                        }
                        // point holds the clamped top-left corner that the remote check below
                        // reads.
                        point.x = l
                        point.y = t
                        LogUtil.d("left $l top $t right $r bottom $b")
                        val right = point.x + imageSize.width
                        if (mType == CommonConstant.TYPE_RECORD_REMOTE) {
                            // In remote mode the frame must end left of box.width. For example,
                            // box width 800, frame width 300, l 550 gives right 850, so the frame
                            // is pinned at left 500, right 800.
                            if (box.width > right && mType == CommonConstant.TYPE_RECORD_REMOTE) {
                                faceDetect.layout(l, t, r, b)
                            } else {
                                val leftNew: Int = box.width - imageSize.width
                                // Top is capped at box.height; the bottom edge is then set to that
                                // top plus the frame height.
                                val topNew = if (box.height < point.y) box.height else point.y
                                val rightNew = box.width
                                val bottomNew = if (box.height < point.y) box.height else point.y
                                faceDetect.layout(
                                    leftNew,
                                    topNew,
                                    rightNew,
                                    bottomNew + imageSize.height
                                )
                                // l and t follow the pinned position so the dispatched frame
                                // matches what is on screen.
                                l = leftNew
                                t = topNew
                            }
                        } else {
                            faceDetect.layout(l, t, r, b)
                        }

                        lastX = x!!
                        lastY = y!!
                        // The frame is built from the clamped top-left and the fixed imageSize,
                        // not from r and b.
                        frame = Rect(l, t, imageSize.width, imageSize.height)
                        //切换坐标系
                        dispatchFrame(FaceUtil.interactiveTranslate(box, img, frame!!))


                    }
                    // Lifting the finger starts the 2 s wait unless recognition already succeeded
                    // or no face-check model has been stored yet.
                    MotionEvent.ACTION_UP -> {
                        if (!result && currentActionModel != null) {
                            timer?.cancel()
                            delay(2000)
                        }
                    }
                }
                true
            }
        }
    }

    private var point = Point()
    private var timer: Timer? = null
    /**
     * Set to true only by a status-4 success. After that, lifting the finger no longer schedules a
     * dispatch.
     */
    private var result: Boolean = false
    /**
     * Shows the grey waiting state with a progress bar, then after delay milliseconds dispatches 3
     * on the current model. Cancelling the old timer first means only the most recent call fires.
     */
    private fun delay(delay: Long) {
        rlResult.background = context.getDrawable(R.drawable.bg_b6bbca_12)
        imageState.setImageResource(R.mipmap.icon_loading_white)
        imageState.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        rlResult.visibility = View.VISIBLE
        tvResult.text = context.getString(R.string.c00111)
        timer?.cancel()
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // TimerTask.run executes on the Timer's own thread, so view changes and the
                // dispatch are posted to the UI thread.
                mActivity.runOnUiThread {
                    currentActionModel!!.dispatch(3)
                    if (isOwner) {
                        imageButton.visibility = View.VISIBLE
                    }
                }
            }
        }, delay)
    }

    /**
     * 播放语音逻辑处理
     */
    private fun disposePlayVoice(model: ActionModel, pop: FaceCheckPop) {
        // Handles voice models (type 1). Status 1 plays the voice only on the agent side.
        when (model.status) {
            1 -> {
                if (pop.mStep.recordRoom.isAgent) {
                    pop.mStep.playVoice(model)
                }
            }
            5 -> {
                // Status 5 acts only on the owner side and only while the right move hint is still
                // visible. A touch-down hides that hint, so a frame the owner has already touched
                // is left to the ACTION_UP path.
                if (pop.mStep.isOwner) {
                    if (pop.imgeRight.visibility == View.VISIBLE) {
                        imgeRight.visibility = View.GONE
                        imgeLeft.visibility = View.GONE
                        rlResult.visibility = View.GONE
                        delay(2000)
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * 人脸识别逻辑处理
     */
    private fun disposeFaceCheck(actionModel: ActionModel, pop: FaceCheckPop) {
        // Handles face-check models (type 9). Its only caller, handleActionModel, passes this as
        // pop.
        when (actionModel.status) {
            1 -> {
                // Storing the model enables frame dispatch, the ACTION_UP wait and the recognition
                // calls that read currentActionModel.
                pop.currentActionModel = actionModel
            }
            2 -> {
                // Non-owners mirror the frame carried in ext and clear any pending wait or result.
                if (!pop.isOwner) {
                    timer?.cancel()
                    imgeRight.visibility = View.GONE
                    imgeLeft.visibility = View.GONE
                    tvRety.visibility = View.GONE
                    rlResult.visibility = View.GONE
                    val ext = actionModel.ext
                    // Each of x, y, w and h goes through toString, toFloat and toInt, so Int,
                    // Double and numeric text all work. A missing key gives 0, "12.7" gives 12,
                    // and text that is not a number throws NumberFormatException.
                    val y = ext?.get("y") ?: 0
                    var top = y.toString().toFloat().toInt()
                    val x = ext?.get("x") ?: 0
                    var left = x.toString().toFloat().toInt()
                    val width = ext?.get("w") ?: 0
                    val width1 = width.toString().toFloat().toInt()
                    val height = ext?.get("h") ?: 0
                    val height1 = height.toString().toFloat().toInt()
                    val rect = Rect(left, top, width1, height1)
                    val point =
                        FaceUtil.interactiveReTranslate(pop.box, rect, pop.imageSize)
                    var leftCurrent = point.x
                    val right = leftCurrent + pop.imageSize.width
                    // When the frame fits left of box.width, it is placed at point.x with its top
                    // capped at box.height.
                    if (pop.box.width > right) {
                        val leftNew = if (pop.box.width < point.x) pop.box.width else point.x
                        val topNew = if (pop.box.height < point.y) pop.box.height else point.y
                        val rightNew = if (pop.box.width < point.x) pop.box.width else point.x
                        val bottomNew =
                            if (pop.box.height < point.y) pop.box.height else point.y
                        pop.faceDetect.layout(
                            leftNew,
                            topNew,
                            rightNew + pop.imageSize.width,
                            bottomNew + pop.imageSize.height
                        )
                    } else {
                        // Otherwise it is pinned to the right edge, using the same rule as the
                        // owner's remote drag.
                        val leftNew: Int = pop.box.width - pop.imageSize.width
                        val topNew = if (pop.box.height < point.y) pop.box.height else point.y
                        val rightNew = pop.box.width
                        val bottomNew =
                            if (pop.box.height < point.y) pop.box.height else point.y
                        pop.faceDetect.layout(
                            leftNew,
                            topNew,
                            rightNew,
                            bottomNew + pop.imageSize.height
                        )
                    }
                }

            }
            3 -> {
                // Starts a 3 s countdown with the model's ext. Non-owners need that ext to rebuild
                // the frame.
                pop.delayRoleRecognize(3000, actionModel.ext)
            }
            4 -> {
                // Any result stops the scan animation before the outcome is shown.
                pop.lottieScan.pauseAnimation()
                pop.lottieScan.visibility = View.INVISIBLE
                pop.lottieAnimationUtils.dismiss()
                actionModel.ext?.let { ext ->
                    when (ext["code"]) {
                        // Compares by equality with the Int 0, so a code stored as Long or Double
                        // never matches here and falls to the failure branch.
                        0 -> {
                            pop.rlResult.background =
                                pop.context.getDrawable(R.drawable.bg_green_12)
                            pop.tvResult.text = pop.context.getString(R.string.c0039)
                            pop.imageState.visibility = View.VISIBLE
                            pop.progressBar.visibility = View.GONE
                            pop.imageState.setImageResource(R.mipmap.icon_right_white)
                            pop.imageState.visibility = View.VISIBLE
                            // Marks success, which stops later touch releases from restarting the
                            // wait.
                            pop.result = true
                            pop.rlResult.visibility = View.VISIBLE
                        }
                        else -> {
                            // On failure the owner's imageButton is hidden and retry is shown
                            // instead.
                            if (pop.isOwner) {
                                pop.imageButton.visibility = View.GONE
                            }
                            pop.tvRety.visibility = View.VISIBLE
                            pop.rlResult.visibility = View.VISIBLE
                            pop.imageState.visibility = View.VISIBLE
                            pop.progressBar.visibility = View.GONE
                            pop.tvResult.text =
                                pop.context.getString(R.string.c0097)
                            pop.rlResult.background =
                                pop.context.getDrawable(R.drawable.bg_f65348_12)
                            pop.imageState.setImageResource(R.mipmap.icon_error_white)
                            pop.imageState.visibility = View.VISIBLE
                            // Code 9 keeps the c0097 text set just above; every other non-zero
                            // code replaces it with c0040.
                            when (ext["code"]) {
                                9 -> {
                                    pop.tvResult.text =
                                        pop.context.getString(R.string.c0097)
                                }
                                else -> {
                                    pop.tvResult.text =
                                        pop.context.getString(R.string.c0040)
                                }
                            }

                        }
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Routes by model type: 1 goes to voice handling and 9 to face-check handling. Any other type
     * is ignored.
     */
    private fun handleActionModel(actionModel: ActionModel) {
        when (actionModel.type) {
            1 -> {
                disposePlayVoice(actionModel, this)
            }
            9 -> {
                disposeFaceCheck(actionModel, this)
            }
            else -> {}
        }
    }

    /**
     * Counts down from millis in 1 s steps, then starts the scan animation and recognition. The owner
     * uses its own frame. Other sides use the rectangle carried in ext.
     */
    private fun delayRoleRecognize(millis: Long, ext: Map<String, Any?>? = null) {
        rlResult.visibility = View.VISIBLE
        rlResult.background = context.getDrawable(R.drawable.bg_green_12)
        imageState.visibility = View.GONE
        progressBar.visibility = View.GONE
        imageState.setImageResource(R.mipmap.icon_loading_white)
        // The interval is 1000 ms, so a 3000 ms countdown shows 3, 2 and 1 before onFinish.
        object : CountDownTimer(millis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounding absorbs timer lag. For example, with millis = 3000, ticks near 2998, 1997
                // and 996 show 3, 2 and 1. The guard skips a tick that rounds to 0.
                val i = (millisUntilFinished / 1000.0).roundToInt()
                if (i > 0) {
                    tvResult.text = context.getString(
                        R.string.c0038, "${i}"
                    )
                    imageState.visibility = View.GONE
                }
            }

            // Switches to the scanning state, then passes the current model, both sizes, the frame
            // and imageBitmap to handlerRoleRecognize.
            override fun onFinish() {
                rlResult.background = context.getDrawable(R.drawable.bg_green_12)
                imageState.visibility = View.GONE
                progressBar.visibility = View.VISIBLE
                imageState.setImageResource(R.mipmap.icon_loading_white)
                imageState.visibility = View.GONE
                tvResult.text = context.getString(R.string.c0055)
                lottieScan.playAnimation()
                lottieScan.visibility = View.VISIBLE
                if (isOwner) {
                    // An owner who never dragged has no frame, so one is built from faceDetect's
                    // current position and imageSize and is kept for later calls.
                    if (frame != null) {
                        mStep.handlerRoleRecognize(currentActionModel!!, box, img , frame!!, imageBitmap)
                    } else {
                        val left = faceDetect.left
                        val top = faceDetect.top
                        val width = imageSize.width
                        val height = imageSize.height
                        frame = Rect(left, top, width, height)
                        mStep.handlerRoleRecognize(currentActionModel!!, box, img , frame!!, imageBitmap)
                    }
                } else {
                    // Without ext a non-owner skips recognition entirely.
                    if (ext != null) {
                        var left = ext["x"] ?: 0
                        left = left.toString().toFloat().toInt()
                        var top = ext["y"] ?: 0
                        top = top.toString().toFloat().toInt()
                        val width = ext["w"] ?: 0
                        val height = ext["h"] ?: 0
                        val widthNew = width.toString().toFloat().toInt()
                        val heightNew = height.toString().toFloat().toInt()

                        // A zero or missing width or height skips recognition. Otherwise the
                        // rectangle is mapped back to screen space, and the frame passed on uses
                        // that top-left corner with the imageSize dimensions.
                        if (widthNew > 0 && heightNew > 0) {
                            val rect = Rect(left, top, widthNew, heightNew)
                            val point = FaceUtil.interactiveReTranslate(box, rect, imageSize)
                            mStep.handlerRoleRecognize(
                                currentActionModel!!,
                                box,
                                img,
                                Rect(point.x, point.y, imageSize.width, imageSize.height),
                                imageBitmap
                            )
                        }
                    }
                }
            }
        }.start()
    }

    /**
     * Implemented by the host and called only when the back view is tapped on the agent side.
     */
    interface ViewClickListener {
        fun back()
    }
}
