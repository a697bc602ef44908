// Stand-in for the XPopup library: where a popup is placed on screen.
package com.meldara.xpopup.enums;

public enum PopupPosition { Top, Bottom }
