/*
 * Draws a draggable square block over a background image for a slide-to-verify check and records
 * the drag as a trace. initData must run before the first draw. onDraw then scales the drawable to
 * the view, sizes and places the block from the data bean, and reports the starting progress. A
 * press inside the block starts a 10 ms timer that samples position, pressure and the latest
 * gyroscope angles into strace, and moves drag the block along x only, clamped to the image. On
 * release the bean checks the first and last samples and the listener gets the whole trace;
 * setSlide_X lets a seek bar drive the block too.
 */
package com.meldara.record.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Region
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatImageView

import com.meldara.common.otherwise
import com.meldara.common.px2dp
import com.meldara.common.slAccurate
import com.meldara.common.yes
import com.meldara.record.entity.UnionVerifyCheck
import com.meldara.record.entity.UnionVerifyCheck.BodyBean.HoleCheck
import com.meldara.record.entity.UnionVerifyCheck.BodyBean.HoleCheck.HoleCheckStraceBean
import com.meldara.record.entity.UnionVerifyCheck.BodyBean.HoleCheck.MoveTypeEnum
import com.meldara.record.view.pop.SlidingBlockPop
import com.webank.normal.thread.ThreadOperate

import java.util.LinkedList
import java.util.Timer
import java.util.TimerTask

import kotlin.math.abs

/**
 *  文件名：SlideValidateView
 */
class SlideValidateView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    /**
     * Shared by every block draw; anti-aliasing smooths the edges of the scaled block bitmap.
     */
    private val mPaint: Paint = Paint().apply { isAntiAlias = true }

    /**
     * 原图的宽度和高度
     */
    private var mWidth = 0f
    /**
     * Set from the data bean; mWidth is the image width in the bean's own units, and dividing the
     * view-sized bitmap width by it gives mScaleX.
     */
    private var mHeight = 0f


    /**
     * 小滑块以及背景图
     */
    private var mSlideBitmap: Bitmap? = null
    /**
     * mBitmap is the drawable rescaled to exactly the view's width and height, so touch
     * coordinates and bitmap pixels share one coordinate system; mSlideBitmap is replaced by a
     * scaled copy on each reset draw.
     */
    private var mBitmap: Bitmap? = null

    /**
     * 存放相对于image 的起始坐标
     */
    private var initx = 0f
    /**
     * Block centre in the bean's units; inity is taken as an absolute value before use, so a
     * negative value places the block the same as its positive counterpart.
     */
    private var inity = 0f

    /**
     * 在静止的情况下,手指触摸点相对于view的坐标
     */
    private var mX = 0f
    /**
     * During a drag these hold the block centre in view pixels, not the raw finger point; the
     * sampler reads them every 10 ms.
     */
    private var mY = 0f

    /**
     * 手指触摸的压力
     */
    private var mPressure = 0f

    /**
     * 滑块移动的距离
     */
    private var mSlideMoveDistance = 0f

    /**
     * 触摸点在滑块中的坐标(静止点击触摸点，不是移动):
     */
    private var errorX = 0f
    /**
     * Offset from the block centre to the finger on press; subtracting it on each move keeps the
     * grabbed point under the finger. Example: a press at x 110 on a block centred at 100 gives
     * errorX 10, so a later finger x of 200 puts the centre at 190.
     */
    private var errorY = 0f

    /**
     * isBitmap?用扇形和长条背景图片坐标系分别标记不同的计算方式
     */
    var moveTypeEnum: UnionVerifyCheck.BodyBean.HoleCheck.MoveTypeEnum? = null

    /**
     * 小滑块随机放置坐标：
     */
    private var mRandom_x = 0F
    /**
     * mRandom_y stays fixed during a drag, so the block only moves horizontally; mRandom_x is
     * where reset returns it.
     */
    private var mRandom_y = 0F

    /**
     * 记录滑块的运动轨迹-index:触摸屏幕点的下标,0表示按下的起始点。
     */
    private val strace = LinkedList<UnionVerifyCheck.BodyBean.HoleCheck.HoleCheckStraceBean>()

    /**
     * 计算接口
     */
    private var dataBean: SlidingBlockPop.DataBean? = null

    /**
     * 是否收到PX？ 如果不是转换为DP
     */
    private val px = true

    /**
     * 记录录制时时间 mAlpha 表示绕 Z 轴的旋转角度  mBeta 表示绕 X 轴的旋转角度  mGamma 表示绕 Y 轴旋转的角度。
     */
    private var mAlpha = 0f
    /**
     * Latest angles pushed in by gyroscopeChanged; they are only read when a trace sample is
     * taken, not on every sensor change.
     */
    private var mBeta = 0f
    private var mGamma = 0f


    /**
     * 相对于原图片的缩放
     * 识别区域的真实长度
     */
    private var mScaleX = 0f
    /**
     * Block side in the bean's units; the drawn block side is length times mScaleX, which is also
     * what drawOver reports.
     */
    private var length = 0f


    /**
     * 判断是否正在移动滑块？
     */
    private var moveSlide = false

    /**
     * 记录点-记录当前点是否属于小滑块
     */
    private var region: Region? = null

    /**
     * 是否重置控件？
     */
    private var isReset = true

    /**
     * 定时器 记录滑动轨迹
     */
    private var timer: Timer? = null
    /**
     * A cancelled java.util.Timer cannot be scheduled again, so each recording builds a fresh
     * Timer and task.
     */
    private var timerTask: TimerTask? = null

    /**
     * Number of progress steps across the track; stays 100 until initData supplies the bean's
     * value.
     */
    private var mSeekBarMax = 100
    private var mListener: OnSlideListener? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Only the first draw after construction or reset rebuilds bitmaps and position; later
        // draws just repaint the block at its current offset. The order matters: the background
        // must exist before initScaleX, and the scale before the block is resized and placed,
        // since both multiply by mScaleX.
        if (isReset) {
            // 初始化背景图
            mBitmap = viewBitmap()
            mBitmap?.let {
                initScaleX()
                initView()
            }
            //1.初始化滑块随机放置坐标
            initSlideRandomXY()
            //2.重置计算数据
            dataBean!!.apply {
                //原图实际展示长宽
                screenHeight = (mBitmap!!.height.toFloat().conversion(this@SlideValidateView.context).slAccurate(2))
                screenWidth = (mBitmap!!.width.toFloat().conversion(this@SlideValidateView.context).slAccurate(2))
                // Inside apply this call without arguments is resolved on the data bean, not on
                // the view's initData, which needs a parameter.
                initData()
            }
        }
        isReset = false
        // Only the block is painted here; the background is the image view's drawable, painted by
        // super.onDraw.
        canvas.drawBitmap(mSlideBitmap!!, mSlideMoveDistance, mRandom_y, mPaint)
        // Reported on every draw, not only after a reset, with the background width and the drawn
        // block side in pixels.
        mListener?.drawOver(
            mBitmap!!.width, (length * mScaleX).toInt()
        )
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        //手指触敏感度,也就是压力
        val pressure = event.pressure
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                //判断触摸点是否在小滑块区域
                region =
                    Region(mSlideMoveDistance.toInt(), mRandom_y.toInt(), mSlideBitmap!!.width + mSlideMoveDistance.toInt(), mSlideBitmap!!.height + mRandom_y.toInt())
                // Hit test against the block's current rectangle. A press outside it is not
                // consumed here, and moveDistance below does nothing because moveSlide stays
                // false.
                if (region!!.contains(x.toInt(), y.toInt())) {
                    moveTypeEnum = MoveTypeEnum.BITMAP
                    //在不同区域标记不同坐标系
                    mX = (mSlideMoveDistance + mSlideBitmap!!.width + mSlideMoveDistance) / 2  //修正点击在小滑块中间位置
                    mY = (mRandom_y + mSlideBitmap!!.height + mRandom_y) / 2  //修正点击在小滑块中间位置
                    mPressure = pressure
                    //触摸点在滑块中的坐标(静止点击触摸点，不是移动):
                    errorX = x - mX
                    errorY = y - mY
                    Log.d("Dragon123", "x=" + x + "  y=" + y)
                    Log.d("Dragon123", "mX=" + mX + "  mY=" + mY)
                    Log.d("Dragon123", "errorX=" + errorX + "  errorY=" + errorY)
                    // A new press on the block starts a new trace, dropping samples from the
                    // previous drag.
                    strace.clear() //记录的压力集合
                    moveSlide = true
                    // 第一次按下事件,区分是不是在滑动小方块
                    moveDistance(mX.reasonableHandTouchX())
                    operationGyroscope(true)
                    operationStraceBean(true) //开始录制
                    //进来表示点到了小滑块，那么就去触发运动过程的回调
                    triggerMoveDistance()
                    // Consuming the press makes the view receive the following move and up events
                    // of this gesture.
                    return true
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // Updated even when no drag is active; moveDistance below ignores it unless
                // moveSlide is set.
                mX = x - errorX
                mY = y - errorY
                mPressure = pressure
            }
            MotionEvent.ACTION_UP -> {
                //触摸点，相对与bitmap的x,y
                mX = x - errorX
                mY = y - errorY
                mPressure = pressure
                // moveSlide is cleared before the shared code after the switch, so the final
                // moveDistance and progress callbacks do nothing on release.
                moveSlide = false
                operationGyroscope(false)
                operationStraceBean(false) //结束动作
                checkSlidePoint()//手指离开的时候，去触发检查回调，并且重置数据
            }
            MotionEvent.ACTION_CANCEL -> {
                // Cancel stops sampling and the gyroscope but, unlike release, runs no check and
                // sends no over callback.
                if (moveSlide) {
                    moveSlide = false
                    operationGyroscope(false)
                    operationStraceBean(false)
                }
            }
        }
        // Runs for every event that is not consumed above: converts the centre to a left edge,
        // clamps it, redraws and reports progress, but only while dragging.
        moveDistance(mX.reasonableHandTouchX())
        triggerMoveDistance()
        return super.onTouchEvent(event)
    }

    /**
     * 初始化外部数据模型
     */
    fun initData(dataBean: SlidingBlockPop.DataBean) {
        // Must be called before the first draw, since onDraw dereferences the bean and the block
        // bitmap unconditionally; the block stays unscaled until that draw.
        this.dataBean = dataBean
        mSlideBitmap = dataBean.mSlideBitmap
        initx = dataBean.initx.toFloat()
        inity = dataBean.inity.toFloat()
        mWidth = dataBean.width.toFloat()
        mHeight = dataBean.height.toFloat()
        length = dataBean.length.toFloat()
        mSeekBarMax = dataBean.seekBarMax
    }


    /**
     * 回调监听
     */
    fun setOnSlideListener(listener: OnSlideListener?) {
        mListener = listener
    }

    /**
     * 重置控件
     */
    fun reset() {
        // The next onDraw rebuilds the background, rescales the block and reports the initial
        // progress again. The block is scaled relative to its current size, so repeated resets
        // keep the same side.
        isReset = true
        mSlideMoveDistance = mRandom_x
        postInvalidate()
    }

    /**
     * 拖动滑动推动滑块
     */
    fun setSlide_X(progress: Int) {
        // Inverse of mathProgress: with 5.2 pixels per step, progress 50 puts the block at offset
        // 260.
        mSlideMoveDistance = mathProgressDenominator() * progress
        postInvalidate()
    }

    fun checkSlidePoint() {
        /**
         * 判断是不是拉一拉
         */
        fun check() {
            // Destructuring takes the first two components, x and y, of the first and last
            // samples; the two x values are passed as the start and end of the drag.
            val (moveX1, moveY1) = strace[0]
            val (moveX2, moveY2) = strace[strace.size - 1]
            Log.e("Dragon", "起点坐标，x=" + moveX1 + "  y=" + moveY1)
            Log.e("Dragon", "终点坐标，x=" + moveX2 + "  y=" + moveY2)

            //传化成PX
            dataBean!!.checkStartXY(
                moveX1.toFloat(), moveY1.toFloat(), moveTypeEnum!!
            ) //找到起始点 滑块大约需要的角度

            dataBean!!.checkEndXY(
                moveX1.toFloat(), moveX2.toFloat(), moveY2.toFloat(), moveTypeEnum!!
            ) //找到终点 滑块大约需要的角度
        }

        // Nothing is checked or reported when no listener is set.
        mListener?.let { listener ->
            val widthPx = mBitmap!!.width.conversion(context).slAccurate(2).toString()
            val heightPx = mBitmap!!.height.conversion(context).slAccurate(2).toString()
            //这里去处理数据
            check()

            //这里触发回调
            val type = moveTypeEnum!!.type
            // The listener receives the strace list itself together with the move type and the
            // background size strings.
            listener.over(HoleCheck(strace, type, widthPx, heightPx))
        }
    }

    /**
     * 获取当前进度
     */
    fun getInitProgress(): Int {
        return mathProgress()
    }

    /**
     * 开启或结束轨迹录制,同时开关陀螺仪
     */
    fun operationStraceBean(open: Boolean) {
        // Opening queues one sample at once, before the timer's first tick, so even a very short
        // press leaves a starting point.
        if (open) {
            operationGyroscope(true)
            this.saveStraceBean()  //记录开始时时间的压力
            this.startRecording()
        } else {
            operationGyroscope(false)
            this.stopRecording()
        }
    }

    /**
     * 记录起始点坐标
     */
    fun recordStraceBean(x: Float, y: Float, pressure: Float) {
        // Stores a point shifted down by the background height plus 20 pixels into the fields the
        // sampler reads.
        mX = x
        mY = y + 20f + mBitmap!!.height
        mPressure = pressure
    }

    /**
     * 记录陀螺仪当前时间的AGS
     */
    fun gyroscopeChanged(alpha: Float, beta: Float, gamma: Float) {
        mAlpha = alpha
        mBeta = beta
        mGamma = gamma
    }

    /**
     * 陀螺仪开关
     */
    private fun operationGyroscope(open: Boolean) {
        mListener?.operationGyroscope(open)
    }

    /**
     * 开始录制
     */
    private fun startRecording() {
        // The timer thread changes no state itself; each tick hands saveStraceBean's work to the
        // UI thread.
        timerTask = object : TimerTask() {
            override fun run() {
                saveStraceBean()
            }
        }
        timer?.cancel()
        timer = Timer()
        // The first sample comes 10 ms after start, then one every 10 ms until stopRecording.
        timer?.schedule(timerTask, 10, 10) //这里定时10ms 获取数据
    }

    /**
     * 销毁录制
     */
    private fun stopRecording() {
        // Only the timer is cancelled; samples already posted to the UI thread are still appended
        // afterwards.
        timer?.cancel()
    }

    /**
     * 保存当前时间点的状态
     */
    private fun saveStraceBean() {
        // Runs on the UI thread, so strace and the touch fields are read and changed on the same
        // thread as onTouchEvent.
        ThreadOperate.runOnUiThread {
            // y is stored as minus its absolute value, so every recorded vertical coordinate is
            // zero or negative; 120 becomes -120.
            val yAxis = Math.abs(mY)
            val holeCheckStrace = HoleCheckStraceBean(
                //轨迹水平坐标
                mX.conversion(context).slAccurate().toString(),
                //轨迹垂直坐标
                (-yAxis.conversion(context).slAccurate()).toString(),
                //绕 Z 轴的旋转角度
                mAlpha.toString(),
                //绕 X 轴的旋转角度
                mBeta.toString(),
                //绕 Y 轴旋转的角度
                mGamma.toString(),
                //手指触摸的压力
                mPressure.toString()
            )
            strace.add(holeCheckStrace)
        }
    }

    /**
     * 获取合理的手指移动坐标
     */
    private fun Float.reasonableHandTouchX(): Float {
        // Turns a block centre into its left edge; width / 2 is integer division, so a 61-pixel
        // block shifts by 30.
        return this - (mSlideBitmap?.width ?: 0) / 2
    }


    private fun moveDistance(x: Float) {
        if (moveSlide) {
            Log.d("Dragon123", "移动：${x}")
            mSlideMoveDistance = mathMoveDistance(x)
            Log.d("Dragon123", "mSlideMoveDistance：${mSlideMoveDistance}")

            postInvalidate()
        }
    }

    private fun triggerMoveDistance() {
        if (moveSlide) {
            mListener?.moveProgress(mathProgress())
        }
    }

    private fun mathMoveDistance(x: Float): Float {
        if (x <= 0) {
            return 0f
        }
        //解决多屏幕适配缩放问题，一般在滑动越界的时候，需要去计算为临界点，不能等同于View的尺寸。
        var mx = x
        // Clamps the left edge to the range from 0 to background width minus block width; with a
        // 600-pixel background and an 80-pixel block, 540 becomes 520 and -5 becomes 0.
        if (x >= mBitmap!!.width - mSlideBitmap!!.width) {
            mx = mBitmap!!.width - mSlideBitmap!!.width.toFloat()
        }
        return mx
    }

    /**
     * 滑块运动的长度比上运行轴的SeekBar的进度就是拖动的进度了
     * 因为拖动的时候是根据seekBar Max 和背景图的width来的
     */
    private fun mathProgressDenominator(): Float {
        val width = mBitmap!!.width.toFloat()
        // Pixels per progress step: (600 - 80) / 100 gives 5.2.
        return (width - mSlideBitmap!!.width) / mSeekBarMax
    }

    /**
     * 这里的进度一定要注意四舍五入
     */
    private fun mathProgress(): Int {
        val mathProgressDenominator = mathProgressDenominator()
        // toInt truncates toward zero, so an offset of 259 gives 49 rather than 50.
        return (mSlideMoveDistance / mathProgressDenominator).toInt()
    }

    /**
     * 一次性缩放计算
     */
    private fun initScaleX() {
        // Example: a bitmap 900 pixels wide over a bean width of 300 gives 3.0.
        mScaleX = mBitmap!!.width / mWidth
    }

    /**
     * 按缩放比例初始化小滑块的大小
     */
    private fun initView() {
        //1.方块像素与图片像素是等比例的，所以可以按mScaleX 缩放值标准转换
        mSlideBitmap = matrixBitmapSize(mSlideBitmap, mScaleX * length, mScaleX * length)
    }


    /**
     * 初始化小滑块的随机位置，保证滑块的位置可以下滑，
     * 也保证了缩放的长度必须是缩放比例的长度
     */
    private fun initSlideRandomXY() {
        // Converts the bean's centre point to a top-left corner in view pixels; with initx 150,
        // length 50 and scale 3, the block starts at x 375.
        mRandom_x = (initx - length / 2) * mScaleX
        mRandom_y = (abs(inity) - length / 2) * mScaleX
        mSlideMoveDistance = mRandom_x
        //回调初始进度
        mListener?.initProgress(mathProgress())
    }


    /**
     * 对指定的Bitmap进行等比缩放
     */
    fun matrixBitmapSize(bitmap: Bitmap?, screenWidth: Float, screenHeight: Float): Bitmap {
        return Bitmap.createBitmap(
            bitmap!!, 0, /* 从原始位图剪切图像的起始x坐标 */
            0, /* 从原始位图剪切图像的起始y坐标 */
            bitmap.width,  /* 原始图片的宽 */
            bitmap.height,  /* 原始图片的高 */
            //下面是注入秩为3的的变幻矩阵
            Matrix().apply {
                //缩放图片动作
                //考虑到滑块要为方形，需要等比缩放，因为识别的长度是由width算出来了，所以要保证二者缩放值相同。
                var scale = (screenWidth / bitmap.width)
                val scaleHeight = (screenHeight / bitmap.height)

                // The smaller ratio wins, so the result fits inside the requested box with the
                // aspect kept; a 40 by 50 block asked for 150 by 150 scales by 3 to 120 by 150.
                if (!(scale < scaleHeight)) {
                    scale = scaleHeight
                }
                postScale(scale, scale)
            },  /* 设置一个Matrix变幻矩阵 */
            true /* 可选的,用来描述从原始位图到新位图的质量 */
        )
    }

    /**
     * 把Drawable 转化成Bitmap
     */
    private fun Drawable?.drawable2bitmap(): Bitmap? {
        if (this == null) {
            return null
        }
        // A BitmapDrawable's own bitmap is returned as is; other drawables are rendered once at
        // their intrinsic size into a new ARGB_8888 bitmap.
        if (this is BitmapDrawable) {
            return this.bitmap
        }
        val intrinsicWidth: Int = this.intrinsicWidth
        val intrinsicHeight = this.intrinsicHeight
        val bitmap = Bitmap.createBitmap(
            intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        setBounds(
            0, 0, intrinsicWidth, intrinsicHeight
        )
        draw(canvas)
        return bitmap
    }


    private fun viewBitmap(): Bitmap? {
        var bitmap = drawable.drawable2bitmap()
        //放大缩小倍数，保证图片高度宽度按照最大进行缩放
        val scaleX = width * 1.0f / bitmap!!.width
        val scaleY = height * 1.0f / bitmap.height
        val matrix = Matrix()
        matrix.setScale(scaleX, scaleY)
        bitmap = Bitmap.createBitmap(
            bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true
        )
        return bitmap
    }


    /**
     * 适配多屏幕
     */
    private fun Int.conversion(context: Context): Float {
        // px is a constant val, so every call takes the same branch of yes/otherwise.
        return px.yes { this.toFloat() }.otherwise { this.px2dp(context) }
    }

    /**
     * 适配多屏幕
     */
    private fun Float.conversion(context: Context): Float {
        return px.yes { this }.otherwise { this.px2dp(context) }
    }


    /**
     * 回调接口
     */
    interface OnSlideListener {
        /**
         * over comes once per release with the trace; initProgress on each reset draw;
         * moveProgress on press and drag; drawOver on every draw; operationGyroscope when sampling
         * starts and stops.
         */
        fun over(holeCheckBean: HoleCheck)
        fun initProgress(progress: Int)  //初始化时的进度
        fun moveProgress(progress: Int)  //滑动过程中的进度
        fun drawOver(lengthWidth: Int, slidingLength: Int)  //初始化结束时背景横屏宽度和滑块的宽度
        fun operationGyroscope(open: Boolean)  //陀螺仪开关
    }

}
