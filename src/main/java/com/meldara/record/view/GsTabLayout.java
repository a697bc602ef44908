/*
 * Tab layout whose touch handling can be switched off. While isIntercept is true,
 * dispatchTouchEvent reports every event as consumed without passing it on, so taps and swipes on
 * the tabs do nothing.
 */
package com.meldara.record.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.material.tabs.TabLayout;

public class GsTabLayout extends TabLayout {
    private boolean isIntercept = false;

    public boolean isIntercept() {
        return isIntercept;
    }

    public void setIntercept(boolean intercept) {
        isIntercept = intercept;
    }

    public GsTabLayout(Context context) {
        super(context);
    }

    public GsTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GsTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true here also stops the event from going to other views under the tabs.
        if (isIntercept){
            return isIntercept;
        }
        return super.dispatchTouchEvent(ev);
    }
}
