/*
 * Shows a full-screen slider puzzle and keeps two input views in step: a SlideValidateView that
 * draws the piece over a background bitmap, and a SeekBarView that can also drag it. Progress from
 * either view is pushed into the other through their listeners, so both stay at the same X. A seek
 * bar drag sets the move type to SEEKBAR, brackets trace recording on the slide view, then asks it
 * to check the drop point. Results, gyroscope toggles, close taps and the end of a shake go out
 * through OnListener. DataBean holds the puzzle geometry and the pass windows, which its initData
 * must fill before any check.
 */
package com.meldara.record.view.pop

import android.animation.Animator
import android.animation.Animator.AnimatorListener
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import com.meldara.common.utils.log.LogUtil
import com.meldara.record.R
import com.meldara.record.entity.UnionVerifyCheck.BodyBean.HoleCheck
import com.meldara.record.entity.UnionVerifyCheck.BodyBean.HoleCheck.HoleCheckStraceBean
import com.meldara.record.entity.UnionVerifyCheck.BodyBean.HoleCheck.MoveTypeEnum
import com.meldara.record.util.LottieAnimationUtils
import com.meldara.record.view.SeekBarView
import com.meldara.record.view.SlideValidateView
import com.meldara.xpopup.impl.FullScreenPopupView

/**
 * 滑块验证控件
 */
class SlidingBlockPop(
    context: Context,
    var dataBean: SlidingBlockPop.DataBean,
    var listener: OnListener? = null
) : FullScreenPopupView(context) {
    /******************************内部弹出View********************************************/
    private lateinit var lottieAnimationUtils: LottieAnimationUtils

    private lateinit var vBg: View
    private lateinit var vClose: View
    private lateinit var vBgSlide: ImageView
    private lateinit var mSlide: SlideValidateView // 滑块
    private lateinit var mSeekBarView: SeekBarView

    private val moveList = arrayListOf<HoleCheckStraceBean>() // 记录每次触发轨迹坐标

    /**
     * The order matters: views are bound before listeners are attached and data is pushed, and
     * reset runs last so it acts on the loaded puzzle.
     */
    override fun onCreate() {
        super.onCreate()
        initView()
        initListener()
        initData()
        mSlide.reset()
    }

    /**
     * Every lateinit view is bound here, so calling reset, resetNewData or shake before onCreate
     * throws UninitializedPropertyAccessException.
     */
    private fun initView() {
        lottieAnimationUtils = LottieAnimationUtils(context)
        vBg = findViewById(R.id.v_bg)
        vClose = findViewById(R.id.v_touch_close)
        vBgSlide = findViewById(R.id.v_bg_slide)
        mSlide = findViewById(R.id.slide)
        mSeekBarView = findViewById(R.id.seekBarView)
    }

    private fun initListener() {
        vClose.setOnClickListener {
            listener?.dismiss()
        }
        // Slide view events: progress is mirrored onto the seek bar, measured widths size the seek
        // bar's sections, and gyroscope and completion events pass unchanged to the outer
        // listener.
        mSlide.setOnSlideListener(object : SlideValidateView.OnSlideListener {
            override fun initProgress(progress: Int) {
                mSeekBarView.setSlide_X(progress)
            }

            override fun drawOver(lengthWidth: Int, slidingLength: Int) {
                mSeekBarView.mathSectionWidth(lengthWidth, slidingLength)
            }

            override fun operationGyroscope(open: Boolean) {
                listener?.operationGyroscope(open)
            }

            override fun moveProgress(progress: Int) {
                mSeekBarView.setSlide_X(progress)
            }

            override fun over(holeCheckBean: HoleCheck) {
                listener?.over(holeCheckBean)
            }
        })
        // Seek bar events flow the other way: progress moves the slide, and touch start and stop
        // bracket trace recording on the slide view.
        mSeekBarView.setOnSlideListener(object : SeekBarView.OnSeekBarChangeListener {
            override fun onProgressChanged(progress: Int) {
                mSlide.setSlide_X(progress)
            }

            override fun onStartTrackingTouch() {
                // The move type is set before recording starts, so the slide view knows the drag
                // came from the seek bar before any point is recorded.
                mSlide.moveTypeEnum = MoveTypeEnum.SEEKBAR
                mSlide.operationStraceBean(true)
            }

            override fun onStopTrackingTouch() {
                // Recording ends first, then the drop point is checked.
                mSlide.operationStraceBean(false)
                mSlide.checkSlidePoint()//调用验证，开始验证
            }

            // Each touch sample, with its pressure, goes straight into the slide view's trace.
            override fun recordStraceBean(x: Float, y: Float, pressure: Float) {
                mSlide.recordStraceBean(x, y, pressure)
            }
        })
    }

    /**
     * Both views and the background read dataBean here, so after assigning a new dataBean callers
     * use resetNewData to make the views pick it up.
     */
    private fun initData() {
        mSlide.initData(dataBean)
        vBgSlide.setImageBitmap(dataBean.mBackBitmap)
        mSeekBarView.initData(dataBean)
    }

    fun resetNewData() {
        initData()
        mSlide.reset()
    }

    /**
     * The seek bar is moved to the slide's initial progress before the slide resets, so the two
     * views agree on the start position without reloading data.
     */
    fun reset() {
        moveList.clear()    // 记录每次触发轨迹坐标
        mSeekBarView.setSlide_X(mSlide.getInitProgress())
        mSlide.reset()
    }

    /**
     * The close tap goes through listener.dismiss instead, leaving that dismissal to the listener.
     */
    fun close() {
        dismiss()
    }

    /**
     * The popup reads no sensor itself; the caller feeds the angles in and they are passed to the
     * slide view.
     */
    fun gyroscopeChanged(alpha: Float, beta: Float, gamma: Float) {
        // 陀螺仪坐标改变
        mSlide.gyroscopeChanged(alpha, beta, gamma)
    }

    /**
     * Both views shake with the same settings, but only the seek bar animator carries
     * animatorListener, so disposeReset runs once per shake, not twice.
     */
    fun shake() {
        // 抖动
        val seekBarShake = ObjectAnimator.ofFloat(mSeekBarView, "translationX", 0f, 20f, -20f, 0f)
        animParameter(seekBarShake)
        seekBarShake.addListener(animatorListener)
        seekBarShake.start()


        // 抖动
        val slideShake = ObjectAnimator.ofFloat(mSlide, "translationX", 0f, 20f, -20f, 0f)
        animParameter(slideShake)
        slideShake.start()
    }

    /**
     * onAnimationEnd fires after the reversed repeat has played, so disposeReset follows a full
     * shake; the other callbacks do nothing.
     */
    private val animatorListener = object : AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {

        }

        override fun onAnimationEnd(animation: Animator) {
            // 结束
            listener?.disposeReset()
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationStart(animation: Animator) {

        }
    }

    /**
     * repeatCount ends at 1 with REVERSE mode, so each animator plays its 300 ms keyframe run
     * forward and then backward, 600 ms in all, at constant speed.
     */
    private fun animParameter(animator: ObjectAnimator) {
        // ObjectAnimator.RESTART 为正序重复
        // ObjectAnimator.REVERSE 为倒序重复
        animator.repeatMode = ObjectAnimator.REVERSE
        // ObjectAnimator.INFINITE 为无限重复
        animator.repeatCount = ObjectAnimator.INFINITE
        // 加速器
        animator.interpolator = LinearInterpolator()
        // 时间
        animator.duration = 300
        // 重复次数
        animator.repeatCount = 1
    }

    /**
     * Geometry is in source-image pixels. As a data class, equality and copy use only the
     * constructor values, so a copy loses the screen sizes and computed bounds and needs initData
     * again.
     */
    data class DataBean(
        val width: Int,
        val height: Int,
        val targetX: Int?,
        val initx: Int,
        val inity: Int,
        val front: String,
        val back: String,
        val length: Int,
        val mSlideBitmap: Bitmap,
        val mBackBitmap: Bitmap,
        val data: Any? = null,
    ) {
        /**
         * Set by the caller in screen pixels before initData; screenWidth sets the scale,
         * screenHeight only the seek bar's Y window.
         */
        var screenHeight = 0f
        var screenWidth = 0f
        val seekBarMax = 1000000
        /**
         * Start box on the image, filled by initData and read by checkStartXY for BITMAP moves.
         */
        private var bitmapStartMinX: Float = 0f
        private var bitmapStartMaxX: Float = 0f
        private var bitmapStartMinY: Float = 0f
        private var bitmapStartMaxY: Float = 0f
        /**
         * Start window for SEEKBAR moves, wider in X than the image box and placed in Y relative
         * to screenHeight.
         */
        private var seekBarStartMinX: Float = 0f
        private var seekBarStartMaxX: Float = 0f
        private var seekBarStartMinY: Float = 0f
        private var seekBarStartMaxY: Float = 0f
        /**
         * Horizontal shift in screen pixels from the start point to the target; checkEndXY adds it
         * to startX.
         */
        private var distance: Float = 0f

        /**
         * Converts the source image coordinates into screen pixels. screenWidth and screenHeight
         * must be set before this call; while they are 0 the rate is 0 and every bound collapses
         * to around 0. targetX must be non-null or the !! throws.
         */
        fun initData() {
            val oldInitX = initx.toFloat()
            val oldInitY = inity.toFloat()
            val oldShapeX = targetX!!.toFloat()
            // Scale is screen width over image width; for example, width 750 and screenWidth 1080
            // give 1.44, so initx 100 maps to 144 and the 90 px box to 129.6 px. A width of 0
            // makes the bounds non-finite.
            val screenScale = screenWidth.div(width)
            val newLength = this.length * screenScale
            val startBoxSide = 90 * screenScale
            val newInitX = oldInitX * screenScale
            val newInitY = oldInitY * screenScale
            val newShapeX = oldShapeX * screenScale

            // The box is centred on the scaled start point; in the example 144 ± 64.8 gives 79.2
            // to 208.8 in X, and the same is done for Y.
            bitmapStartMinX = newInitX - startBoxSide / 2
            bitmapStartMaxX = newInitX + startBoxSide / 2
            bitmapStartMinY = newInitY - startBoxSide / 2
            bitmapStartMaxY = newInitY + startBoxSide / 2

            // The seek bar accepts 23 px more on each side, which gives 56.2 to 231.8 in the
            // example.
            seekBarStartMinX = bitmapStartMinX - 23f
            seekBarStartMaxX = bitmapStartMaxX + 23f

            // With screenHeight 2000, a seek bar start y must lie strictly between -2100 and
            // -2020.
            seekBarStartMinY = 0 - screenHeight - 100
            seekBarStartMaxY = 0 - screenHeight - 20

            // With targetX 400 in the example, newShapeX is 576 and distance is 432.
            distance = newShapeX - newInitX
            // Debug output only; nothing from here on changes state.
            LogUtil.d("Dragon", " screenWidth ：$screenWidth")
            LogUtil.d("Dragon", " screenHeight ：$screenHeight")
            LogUtil.d("Dragon", " supressRate ：$screenScale")
            LogUtil.d("Dragon", " width ：$width")
            LogUtil.d("Dragon", " height：${height}")
            LogUtil.d("Dragon", " xxx   ：${targetX}")
            LogUtil.d("Dragon", " initx ：$newInitX")
            LogUtil.d("Dragon", " inity ：$newInitY")
            LogUtil.d("Dragon", " front ：$front")
            LogUtil.d("Dragon", " back  ：$back")
            LogUtil.d("Dragon", " length：90")
            LogUtil.d("Dragon", " shapeX：$newShapeX")
            LogUtil.d("Dragon", "\n\n")

            LogUtil.d("Dragon", "目标位置：${targetX * 1.467}        ")
            LogUtil.d("Dragon", "newLength：$newLength        ")
            LogUtil.d("Dragon", "newLength2：$startBoxSide        ")
            LogUtil.d("Dragon", "inity：$newInitY        ")
            LogUtil.d("Dragon", "screenHeight：$screenHeight        ")

            LogUtil.d("Dragon", "\n\n")
            LogUtil.d("Dragon", "check1StartMinX = $bitmapStartMinX        ")
            LogUtil.d("Dragon", "check1StartMaxX = $bitmapStartMaxX        ")
            LogUtil.d("Dragon", "check1StartMinY = $bitmapStartMinY        ")
            LogUtil.d("Dragon", "check1StartMaxY = $bitmapStartMaxY        ")

            LogUtil.d("Dragon", "check2StartMinX = $seekBarStartMinX        ")
            LogUtil.d("Dragon", "check2StartMaxX = $seekBarStartMaxX        ")
            LogUtil.d("Dragon", "check2StartMinY = $seekBarStartMinY        ")
            LogUtil.d("Dragon", "check2StartMaxY = $seekBarStartMaxY        ")
            LogUtil.d("Dragon", "distice = $distance        ")

        }

        /**
         * BITMAP includes the X edges but excludes the Y edges, while SEEKBAR excludes both, so x
         * exactly 79.2 in the example passes for BITMAP and fails for SEEKBAR.
         */
        fun checkStartXY(
            x: Float,
            y: Float,
            moveTypeEnum: MoveTypeEnum
        ): Boolean {
            val checkX: Boolean
            val checkY: Boolean
            when (moveTypeEnum) {
                MoveTypeEnum.BITMAP -> {
                    checkX = (bitmapStartMinX <= x && x <= bitmapStartMaxX)
                    checkY = (bitmapStartMinY < y && y < bitmapStartMaxY)
                    Log.e(
                        "Dragon",
                        "起点X值范围：$bitmapStartMinX" + "<= " + x + " <=" + bitmapStartMaxX
                    )
                    Log.e(
                        "Dragon",
                        "起点Y值范围：$bitmapStartMinY" + "< " + y + " <" + bitmapStartMaxY
                    )
                }
                MoveTypeEnum.SEEKBAR -> {
                    checkX = (seekBarStartMinX < x && x < seekBarStartMaxX)
                    checkY = (seekBarStartMinY < y && y < seekBarStartMaxY)
                    Log.e(
                        "Dragon",
                        "起点X值范围：$seekBarStartMinX" + "<= " + x + " <=" + seekBarStartMaxX
                    )
                    Log.e(
                        "Dragon",
                        "起点Y值范围：$seekBarStartMinY" + "< " + y + " <" + seekBarStartMaxY
                    )
                }
            }
            // Any failing axis returns false. The order only picks the log message, with the
            // both-failed case tested first so it is not reported as X alone.
            return when {
                !checkX && !checkY -> {
                    Log.e("Dragon", "起点位置X、Y均未过：")
                    false
                }
                !checkX -> {
                    Log.e("Dragon", "起点位置X未过：")
                    false
                }
                !checkY -> {
                    Log.e("Dragon", "起点位置Y未过：")
                    false
                }
                else -> {
                    Log.e("Dragon", "起点位置判定通过")
                    true
                }
            }
        }

        /**
         * Passes when x lies strictly within ±15 px of startX + distance. Example: startX 300,
         * distance 450 → 735 < x < 765. Both move types use the same window.
         */
        fun checkEndXY(
            startX: Float,
            x: Float,
            y: Float,
            moveTypeEnum: MoveTypeEnum
        ): Boolean {
            val tolerance = 15f
            val target = startX + distance

            // y is not read. startX must be in the same screen pixels as distance; before
            // initData, distance is 0 and the target is startX itself.
            val checkX: Boolean
            when (moveTypeEnum) {
                MoveTypeEnum.BITMAP -> {
                    checkX = (target - tolerance < x && x < target + tolerance)
                }
                MoveTypeEnum.SEEKBAR -> {
                    checkX = (target - tolerance < x && x < target + tolerance)
                }
            }
            Log.e("Dragon", "target：$target")
            Log.e("Dragon", "终点X值范围：${target - tolerance}" + "< " + x + " <" + (target + tolerance))

            return when {
                !checkX -> {
                    Log.e("Dragon", "终点位置X未过")
                    false
                }
                else -> {
                    Log.e("Dragon", "终点位置判定通过")
                    true
                }
            }
        }
    }

    /**
     * 设置该控件支持的操作
     */
    enum class ControlEnum(val title: String) {
        /**
         * Titles are display text; no code in this class reads these values.
         */
        SHAKE("抖动"),
        RESET("重置"),
        CLOSE("退出");
    }

    /**
     * The layout must hold v_bg, v_touch_close, v_bg_slide, slide and seekBarView with the types
     * initView expects, or binding them fails.
     */
    override fun getImplLayoutId(): Int {
        return R.layout.pop_sliding_block
    }

    /**
     * dismiss comes from the close tap, disposeReset from the end of a shake, and
     * operationGyroscope and over from the slide view; the popup does not dismiss itself for any
     * of them.
     */
    interface OnListener {

        fun dismiss()

        /**
         * 重置
         */
        fun disposeReset()

        /**
         * 操作陀螺仪
         */
        fun operationGyroscope(open: Boolean)

        /**
         * 验证成功
         */
        fun over(holeCheckBean: HoleCheck)
    }
}
