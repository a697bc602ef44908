/*
 * A drag thumb drawn as a bitmap at a horizontal offset. It turns finger drags into a clamped
 * pixel offset, a progress value and a scaled touch trail, and sends all three to one listener.
 * initData must run before the first draw or touch, since both use the bitmap. mathSectionWidth
 * sets the track width that the offset is clamped to. On the first draw the bitmap is scaled once
 * to fit 44dp by 21.5dp.
 */
package com.meldara.record.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.meldara.common.utils.DisplayUtils;
import com.meldara.record.R;
import com.meldara.record.util.BitmapUtil;
import com.meldara.record.view.pop.SlidingBlockPop;

public class SeekBarView extends AppCompatImageView {

    /**
     * True until the first draw, so the thumb bitmap is scaled only once.
     */
    private boolean isReset = true;
    private Bitmap mSlideBitmap;

    /**
     * Left edge of the thumb in pixels, kept in 0..mMaxWidth by mathMoveDistance.
     */
    private int mSlideMoveDistance = 0;
    private int mMaxWidth = 0;

    private int seekBarWidth = DisplayUtils.dp2px(getContext(), 44f);
    private int seekBarHeight = DisplayUtils.dp2px(getContext(), 21.5f);

    private int mSeekBarMax = 100;
    private boolean moveSlide = false;
    private Paint mPaint;
    //点击误差值
    private float errorX = 0;
    private float errorY = 0;
    private Context context;

    // 事件区域
    private Region region;

    private OnSeekBarChangeListener mListener;
    // 总长度
    private int lengthWidth;
    // 底部滑动长度
    private int slidingLength;

    public SeekBarView(Context context) {
        this(context, null);
    }

    public SeekBarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isReset) {
            initView();
        }
        isReset = false;
        canvas.drawBitmap(mSlideBitmap, mSlideMoveDistance, 0, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float handTouchX = 0;
        float handTouchY = 0;
        float handPressure = event.getPressure();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                //判断当前按下的点是否在滑块图片的区域内
                region = new Region(mSlideMoveDistance, 0, mSlideMoveDistance + mSlideBitmap.getWidth(), 0 + mSlideBitmap.getHeight());
                if (region.contains((int) event.getX(), (int) event.getY())) {
                    mListener.onStartTrackingTouch();
                    //以图片中心点为基准,记录点击点与中心点的误差
                    float centerX = (mSlideBitmap.getWidth() + mSlideMoveDistance + mSlideMoveDistance) / 2;
                    float centerY = (mSlideBitmap.getHeight() + 0 + 0) / 2;
                    errorX = event.getX() - centerX;
                    errorY = event.getY() - centerY;
                    moveSlide = true;
                    handTouchX = centerX;
                    handTouchY = centerY;

                    int actualDisplacementX = reasonableHandTouchX(handTouchX);
                    moveDistance(actualDisplacementX);
                    recordStraceBean(handTouchX, handTouchY, handPressure);
                    triggerMoveDistance();
                    // Consuming the down event keeps the later move and up events coming here. A
                    // miss falls through with moveSlide false, so no movement or progress is sent.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Finger position minus the down-time error gives the thumb centre the drag
                // implies.
                handTouchX = event.getX() - errorX;
                handTouchY = event.getY() - errorY;
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Cleared before the shared code below, so the final up position is recorded but
                // neither moves the thumb nor reports progress.
                moveSlide = false;
                handTouchX = event.getX() - errorX;
                handTouchY = event.getY() - errorY;
                checkSlidePoint();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (moveSlide) {
                    moveSlide = false;
                    checkSlidePoint();
                }
                handTouchX = event.getX() - errorX;
                handTouchY = event.getY() - errorY;
                break;
            }
            default:
                break;
        }
        // Shared tail for every event except a consumed down; moving and progress reporting act
        // only while moveSlide is set.
        int actualDisplacementX = reasonableHandTouchX(handTouchX);
        moveDistance(actualDisplacementX);
        recordStraceBean(handTouchX, handTouchY, handPressure);
        triggerMoveDistance();
        return super.onTouchEvent(event);
    }

    /**
     * 初始化拖动条数据
     */
    public void initData(SlidingBlockPop.DataBean data) {
        mSlideBitmap = BitmapUtil.decodeBitmapFromResource(context, R.drawable.svg_seekbar);
        mSeekBarMax = data.getSeekBarMax();
    }

    public void setOnSlideListener(final OnSeekBarChangeListener listener) {
        this.mListener = listener;
    }

    /**
     * 设置图标移动的位置
     */
    public void setSlide_X(int slidePointX) {
        // Converts progress to pixels: with mMaxWidth 300 and a max of 100, a value of 50 gives
        // 150.
        mSlideMoveDistance = (int) (slidePointX * mathProgressDenominator());
        postInvalidate();
    }

    /**
     * Uses the thumb width at the time of the call; before the first draw that is the decoded,
     * unscaled bitmap.
     */
    public void mathSectionWidth(int lengthWidth, int slidingLength) {
        this.lengthWidth = lengthWidth;
        this.slidingLength = slidingLength;
        //要减去模板的宽度,才能算出真正移动的距离
        mMaxWidth = lengthWidth - mSlideBitmap.getWidth();
    }

    public void checkSlidePoint() {
        if (mListener != null) {
            mListener.onStopTrackingTouch();
        }
    }

    //录制手指滑动轨迹,对坐标按比例进行转化
    private void recordStraceBean(float handTouchX, float handTouchY, float handPressure) {
        if (mListener != null) {
            // Y is scaled by thumb height over 80, and X by (lengthWidth - slidingLength) over
            // mMaxWidth. With lengthWidth 400, slidingLength 40 and mMaxWidth 300, x 150 becomes
            // 180.
            float scaledY = handTouchY * (mSlideBitmap.getHeight() / 80f);
            float scaledX = handTouchX * (float) (lengthWidth - slidingLength) / (float) mMaxWidth;
            mListener.recordStraceBean(scaledX, scaledY, handPressure);
        }

    }

    /**
     * Shifts the centre left by half of slidingLength, halved as an int: a centre of 150 with
     * slidingLength 60 gives 120.
     */
    private int reasonableHandTouchX(float handTouchX) {
        //计算出真实需要移动的距离
        return (int) (handTouchX - slidingLength / 2);
    }

    /**
     * 移动的位置
     */
    private void moveDistance(int distance) {
        if (moveSlide) {
            //小于0按0来，大于最大位置按最大的进行
            mSlideMoveDistance = mathMoveDistance(distance);
            postInvalidate();
        }
    }

    /**
     * 触发移动的距离
     */
    private void triggerMoveDistance() {
        if (moveSlide) {
            if (mListener != null) {
                mListener.onProgressChanged(mathProgress());
            }
        }
    }

    /**
     * 控制移动距离
     */
    private int mathMoveDistance(int distance) {
        // Example: -5 gives 0, and 350 with mMaxWidth 300 gives 300.
        if (distance <= 0) {
            return 0;
        } else if (distance >= mMaxWidth) {
            return mMaxWidth;
        } else {
            return distance;
        }
    }

    /**
     * 进度条变化时,移动的距离
     */
    private float mathProgressDenominator() {
        // Pixels per progress unit, kept as a float fraction: 280 / 100 = 2.8.
        return (float) mMaxWidth / mSeekBarMax;
    }

    /**
     * 获得进度条
     */
    private int mathProgress() {
        // Inverse of setSlide_X, truncated: offset 150 at 2.8 px per unit gives 53.
        return (int) (mSlideMoveDistance / mathProgressDenominator());
    }

    private void initView() {
        mSlideBitmap = matrixBitmapSize(mSlideBitmap, seekBarWidth, seekBarHeight);
    }

    /**
     * Scales by the smaller of the two ratios, so the result fits both bounds and keeps its
     * aspect: 88 by 40 into 44 by 21.5 uses 0.5 and gives 44 by 20.
     */
    public Bitmap matrixBitmapSize(Bitmap bitmap, float newWidth, float newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // 计算缩放比例
        float scaleWidth = newWidth / width;
        float scaleHeight = newHeight / height;

        // 取最小的缩放比例
        float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;

        // 创建一个新的Matrix对象，用于缩放图片
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        // 创建并返回绘制后的图片
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Progress arrives in 0..mSeekBarMax units, and trail points arrive already scaled.
     */
    public interface OnSeekBarChangeListener {

        void onProgressChanged(int progress);

        void onStartTrackingTouch();

        void onStopTrackingTouch();

        void recordStraceBean(float handTouchX, float handTouchY, float handPressure);

    }
}
