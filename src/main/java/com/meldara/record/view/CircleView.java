/*
 * Draws a fixed bitmap at a movable point, lets one finger drag it, and reports the final point to
 * a listener on release. The constructor places the point from a styled x dimension and a fixed y
 * of 300. On each drag move, onTouchEvent rewrites mPoint and calls invalidate, and onDraw paints
 * the bitmap with its top-left corner at mPoint. A second finger switches mode to ZOOM and records
 * the starting distance between the two pointers. The listener and getPoint both receive the live
 * mPoint field, so later drags change the same object.
 */
package com.meldara.record.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meldara.common.utils.DisplayUtils;
import com.meldara.common.utils.log.LogUtil;
import com.meldara.record.R;

public class CircleView extends View {

    private Paint paint;
    private float circleX, circleY, radius;
    private float lastx = 0, lasty = 0;
    private final int DRAG = 1;    //拖动
    private final int ZOOM = 2;    //缩放
    private final int IDLE = 3;    //空闲
    /**
     * mode decides how ACTION_MOVE is handled. It becomes DRAG on first finger down, ZOOM on
     * second finger down, and IDLE on release.
     */
    private int mode = IDLE; //编辑模式，初始化为空闲模式
    private double startDis;
    private float resultDis;

    private Bitmap mBitmap;
    private Point mPoint;
    private ViewClickListener mViewClick;

    interface ViewClickListener {
        void onView(Point point);
    }

    public void setViewClickListener(ViewClickListener viewClickListener) {
        mViewClick = viewClickListener;
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_quadrilateral);
        //读取自定义属性值
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleView);
        // Index 0 of the CircleView styleable gives the start x in pixels and defaults to 600.
        // Index 2 gives the radius and defaults to 100dp converted to pixels.
        circleX = typedArray.getDimension(0, 600f);
        circleY = 300;
        radius = typedArray.getDimension(2, DisplayUtils.dp2px(context, 100f));
        //回收 必须调用 否则会内存泄漏
        typedArray.recycle();

        mPoint = new Point();
        mPoint.x = (int) circleX;
        mPoint.y = (int) circleY;

        paint = new Paint();
        paint.setColor(0xffff0000);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);  // 设置画笔的样式为描边
        paint.setStrokeWidth(DisplayUtils.dp2px(context, 3f));
    }

    //绘制自定义形状
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(mBitmap, mPoint.x, mPoint.y, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x0, y0, x1, y1, dx, dy;
        // MotionEvent.ACTION_POINTER_DOWN 有非主要的手指被按下 MotionEvent.ACTION_POINTER_UP 有非主要的手指up
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:   //主手指按下
                mode = DRAG;
                lastx = event.getX();
                lasty = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:    //非主手指按下
                mode = ZOOM;
                LogUtil.d("CircleView", "ZOOM");
                x0 = event.getX(0);
                x1 = event.getX(1);
                y0 = event.getY(0);
                y1 = event.getY(1);
                dx = x1 - x0;
                dy = y1 - y0;
                // Euclidean distance between pointers 0 and 1; fingers at (0,0) and (30,40) give
                // 50.
                startDis = Math.sqrt(dx * dx + dy * dy);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    LogUtil.d("x ==== " + mPoint.x);
                    LogUtil.d("y ==== " + mPoint.y);
                    LogUtil.d("event.getX() ==== " + event.getX());
                    LogUtil.d("event.getY() ==== " + event.getY());
                    // The touch point becomes the bitmap's top-left corner, not its centre, and
                    // each float is truncated to int.
                    circleX = event.getX();
                    circleY = event.getY();
                    mPoint.x = (int) circleX;
                    mPoint.y = (int) circleY;
                    invalidate(); //重绘
                } else if (mode != ZOOM) {
                    x0 = event.getX(0);
                    x1 = event.getX(1);
                    y0 = event.getY(0);
                    y1 = event.getY(1);
                    dx = x1 - x0;
                    dy = y1 - y0;
                    double result = Math.sqrt(dx * dx + dy * dy);
                    resultDis = (float) (result - startDis);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mViewClick != null) {
                    mViewClick.onView(mPoint);
                }
                mode = IDLE;
                break;
            default:
                break;
        }
        // Returning true claims the whole gesture, so MOVE and UP events keep arriving after DOWN.
        return true;  //触摸事件捕获完成
    }

    public Point getPoint() {
        return mPoint;
    }
}
