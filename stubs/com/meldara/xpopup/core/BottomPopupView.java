// Stand-in for the XPopup library: a popup whose content sits at the bottom of the screen.
package com.meldara.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

public abstract class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    protected FrameLayout.LayoutParams contentLayoutParams(PopupInfo info) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                info.popupWidth > 0 ? info.popupWidth : LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        return lp;
    }
}
