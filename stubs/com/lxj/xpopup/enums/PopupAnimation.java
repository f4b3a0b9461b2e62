package com.lxj.xpopup.enums;

/**
 * Stand-in for XPopup's PopupAnimation (com.lxj.xpopup, served by no registry): the ways a popup
 * enters and leaves the screen. Only the values that callers name.
 */
public enum PopupAnimation {
    TranslateAlphaFromLeft,
    TranslateAlphaFromTop,
    TranslateAlphaFromRight,
    TranslateAlphaFromBottom,
    ScaleAlphaFromCenter
}
