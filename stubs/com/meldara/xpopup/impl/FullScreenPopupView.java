// Stand-in for the XPopup library: a popup whose content fills the screen (or popupWidth, centred).
package com.meldara.xpopup.impl;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import com.meldara.xpopup.core.BasePopupView;
import com.meldara.xpopup.core.PopupInfo;

public abstract class FullScreenPopupView extends BasePopupView {
    public FullScreenPopupView(Context context) {
        super(context);
    }

    @Override
    protected FrameLayout.LayoutParams contentLayoutParams(PopupInfo info) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                info.popupWidth > 0 ? info.popupWidth : LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        return lp;
    }
}
