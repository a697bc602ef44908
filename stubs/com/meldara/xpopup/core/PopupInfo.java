// Stand-in for the XPopup library: the settings a Builder hands to the popup it shows.
package com.meldara.xpopup.core;

import com.meldara.xpopup.enums.PopupPosition;

public class PopupInfo {
    public boolean destroyOnDismiss;
    public boolean dismissOnBackPressed = true;
    public boolean dismissOnTouchOutside = true;
    public boolean hasShadowBg = true;
    public int shadowBgColor = 0x7F000000;
    public boolean darkTheme;
    public boolean viewMode;
    public PopupPosition position;
    public int popupWidth;
    public int animationDuration = -1;
}
