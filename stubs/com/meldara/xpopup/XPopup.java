// Stand-in for the XPopup library: the Builder that configures a custom popup before it is shown.
package com.meldara.xpopup;

import android.content.Context;
import com.meldara.xpopup.core.BasePopupView;
import com.meldara.xpopup.core.PopupInfo;
import com.meldara.xpopup.enums.PopupPosition;

public class XPopup {
    public static class Builder {
        private final PopupInfo info = new PopupInfo();

        /**
         * The context is ignored here; the library's Builder keeps it.
         */
        public Builder(Context context) { }

        public Builder isDestroyOnDismiss(boolean v) { info.destroyOnDismiss = v; return this; }
        public Builder dismissOnBackPressed(boolean v) { info.dismissOnBackPressed = v; return this; }
        public Builder dismissOnTouchOutside(boolean v) { info.dismissOnTouchOutside = v; return this; }
        public Builder hasShadowBg(boolean v) { info.hasShadowBg = v; return this; }
        public Builder shadowBgColor(int color) { info.shadowBgColor = color; return this; }
        public Builder isDarkTheme(boolean v) { info.darkTheme = v; return this; }
        public Builder isViewMode(boolean v) { info.viewMode = v; return this; }
        public Builder popupPosition(PopupPosition p) { info.position = p; return this; }
        public Builder popupWidth(int px) { info.popupWidth = px; return this; }
        public Builder animationDuration(int ms) { info.animationDuration = ms; return this; }

        public BasePopupView asCustom(BasePopupView popup) {
            popup.popupInfo = info;
            return popup;
        }
    }
}
