/*
 * A ScrollView whose height can be capped by a styled attribute and whose fling momentum can be
 * switched off.
 */
package com.meldara.record.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.meldara.record.R;

/**
 * 文本滚动有惯性
 */
public class TextScrollView extends ScrollView {

    /**
     * Height cap read from the first TextScrollView styled attribute. Zero or negative layout
     * values such as match_parent mean no cap, and the one-argument constructor leaves it at 0.
     */
    private int mMaxHeight;
    private boolean inertia = true;

    public TextScrollView(Context context) {
        super(context);
    }

    public TextScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public TextScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextScrollView);

        mMaxHeight = typedArray.getLayoutDimension(0, mMaxHeight);

        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = mMaxHeight;
        if (height > 0) {
            // AT_MOST with the cap replaces the parent's height spec, so the view grows with its
            // content up to mMaxHeight.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void fling(int velocityY) {
        // Integer division by 100000 leaves any velocity below that size at 0: 8000 gives 0, so
        // the fling has no momentum.
        super.fling(velocityY / (inertia ? 1 : 100000));
    }

    /**
     * 默认为true 惯性滚动 如果为false 不是惯性滚动
     */
    public void setInertia(boolean inertia) {
        this.inertia = inertia;
    }
}
