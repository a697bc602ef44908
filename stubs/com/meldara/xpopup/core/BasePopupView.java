// Stand-in for the XPopup library: a popup is a full-screen FrameLayout laid over the activity's content.
package com.meldara.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

/**
 * The layout from getImplLayoutId() is inflated at the first show(), not in the constructor,
 * because subclasses pick it from fields they set after super(). Then onCreate() runs once, the
 * popup is added over android.R.id.content, and onShow() runs after the next layout pass.
 * dismiss() calls onDismiss() while still attached, then removes the popup; show() attaches it again.
 */
public abstract class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo;
    private View content;
    private boolean created;
    private boolean showing;
    private OnBackPressedCallback backCallback;

    public BasePopupView(Context context) {
        super(context);
    }

    protected abstract int getImplLayoutId();

    protected void onCreate() { }

    protected void onShow() { }

    protected void onDismiss() { }

    /** Where the inflated content sits inside the full-screen popup. */
    protected FrameLayout.LayoutParams contentLayoutParams(PopupInfo info) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                info.popupWidth > 0 ? info.popupWidth : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        return lp;
    }

    public BasePopupView show() {
        if (showing) return this;
        if (popupInfo == null) popupInfo = new PopupInfo();
        Activity activity = findActivity(getContext());
        if (activity == null) throw new IllegalStateException("a popup needs an Activity context");
        if (!created) {
            content = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            addView(content);
            created = true;
            content.setLayoutParams(contentLayoutParams(popupInfo));
            onCreate();
        } else {
            content.setLayoutParams(contentLayoutParams(popupInfo));
        }
        setBackgroundColor(popupInfo.hasShadowBg ? popupInfo.shadowBgColor : Color.TRANSPARENT);
        ViewGroup parent = activity.findViewById(android.R.id.content);
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showing = true;
        if (activity instanceof ComponentActivity) {
            backCallback = new OnBackPressedCallback(true) {
                @Override public void handleOnBackPressed() {
                    if (popupInfo.dismissOnBackPressed) dismiss();
                }
            };
            ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(backCallback);
        }
        post(() -> { if (showing) onShow(); });
        return this;
    }

    public void dismiss() {
        if (!showing) return;
        showing = false;
        if (backCallback != null) {
            backCallback.remove();
            backCallback = null;
        }
        onDismiss();
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    public boolean isShow() {
        return showing;
    }

    /** Touches never reach the screen below; a tap outside the content dismisses when allowed. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && popupInfo != null && popupInfo.dismissOnTouchOutside
                && content != null) {
            Rect r = new Rect();
            content.getHitRect(r);
            if (!r.contains((int) event.getX(), (int) event.getY())) dismiss();
        }
        return true;
    }

    private static Activity findActivity(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }
}
