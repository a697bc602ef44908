/*
 * Pull-to-refresh header for SmartRefreshLayout that drives a Lottie animation from the pull
 * gesture. While the user drags, the layout calls onMoving, which maps pull distance onto
 * animation progress. onStateChanged restarts the animation from zero on PullDownToRefresh and
 * loops it while Refreshing. onFinish plays it once more and asks the layout to wait. Every
 * callback that touches lottieAnimationView relies on init having set it from the inflated layout.
 */
package com.meldara.record.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.meldara.common.utils.log.LogUtil;
import com.meldara.record.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class CustomRefreshHeader extends LinearLayout implements RefreshHeader {

    public static final String TAG = "GosundRefreshHeader";
    public LottieAnimationView lottieAnimationView;
    public TextView textView;

    public CustomRefreshHeader(Context context) {
        this(context, null, 0);
    }

    public CustomRefreshHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRefreshHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    protected void init(Context context) {
        // With this as root, inflate attaches the layout to the header and returns the header
        // itself, so findViewById searches the attached children.
        View view = inflate(context, R.layout.refresh_header_view, this);
        lottieAnimationView = view.findViewById(R.id.animation_view);
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the header slide in with the content instead of staying fixed behind it.
        return SpinnerStyle.Translate;
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        LogUtil.d(TAG, "onReleased() called with: refreshLayout = [" + refreshLayout + "], height = [" + height + "], maxDragHeight = [" + maxDragHeight + "]");
        LogUtil.d(TAG, "onReleased() called with: getMaxFrame = [" + lottieAnimationView.getMaxFrame() + "]" + " getMinFrame=" + lottieAnimationView.getMinFrame());
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        LogUtil.d(TAG, "onStartAnimator() called with: refreshLayout = [" + refreshLayout + "], height = [" + height + "], maxDragHeight = [" + maxDragHeight + "]");
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        lottieAnimationView.setRepeatCount(0);
        lottieAnimationView.playAnimation();
        // The layout waits this many milliseconds before closing the header, which gives the
        // single final playback time to run.
        return 1000;
    }


    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        if (isDragging) {
            // Only pulls between 60% and 140% of header height scrub the animation. progress =
            // (percent - 0.6) * 100 / 80, so percent 1.0 gives 0.5 and 1.4 gives 1.0.
            if (percent > 0.6f && percent < 1.4f) {
                float progress = ((percent - 0.6f) * 100) / 80;
                if (progress < 0 || progress > 1) {
                    return;
                }
                lottieAnimationView.playAnimation();
                lottieAnimationView.setProgress(progress);
            } else {
                // Outside that band the animation pauses. Below 60% it is rewound to the first
                // frame; above 140% it keeps its last progress.
                lottieAnimationView.pauseAnimation();
                if (percent < 0.6f) {
                    lottieAnimationView.setProgress(0f);
                }
            }
        }
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        LogUtil.d(TAG, "onStateChanged() called with: refreshLayout = [" + refreshLayout + "], oldState = [" + oldState + "], newState = [" + newState + "]");
        switch (newState) {
            case PullDownToRefresh:

                // Cancel, play with no repeat, then reset progress, so a new pull starts from
                // frame zero even if the last refresh left it looping.
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setRepeatCount(0);
                lottieAnimationView.playAnimation();
                lottieAnimationView.setProgress(0f);
                break;
            case Refreshing:
                // Keeps looping until onFinish sets the repeat count back to 0.
                lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
                lottieAnimationView.playAnimation();
                break;

        }
    }

    @Override
    public View getView() {
        return this;
    }
}
