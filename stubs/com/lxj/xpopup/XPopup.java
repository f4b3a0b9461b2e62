package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;

/**
 * Stand-in for XPopup's entry point (com.lxj.xpopup, served by no registry). Only the Builder's
 * options that callers set.
 */
public class XPopup {

    public static class Builder {
        private final BasePopupView.PopupInfo info = new BasePopupView.PopupInfo();

        public Builder(Context context) {
        }

        public Builder popupAnimation(PopupAnimation animation) {
            info.popupAnimation = animation;
            return this;
        }

        public Builder dismissOnBackPressed(boolean dismiss) {
            info.dismissOnBackPressed = dismiss;
            return this;
        }

        public Builder dismissOnTouchOutside(boolean dismiss) {
            info.dismissOnTouchOutside = dismiss;
            return this;
        }

        /** The content is dropped on dismiss and built again on the next show. */
        public Builder isDestroyOnDismiss(boolean destroy) {
            info.isDestroyOnDismiss = destroy;
            return this;
        }

        /** This stand-in never opens the keyboard, so only false is honoured. */
        public Builder autoOpenSoftInput(boolean open) {
            return this;
        }

        /** No keyboard handling in this stand-in. */
        public Builder moveUpToKeyboard(boolean moveUp) {
            return this;
        }

        /** No drag handling in this stand-in. */
        public Builder enableDrag(boolean drag) {
            return this;
        }

        /** In px. */
        public Builder popupWidth(int width) {
            info.popupWidth = width;
            return this;
        }

        /** The dim colour around the popup. */
        public Builder shadowBgColor(int color) {
            info.shadowBgColor = color;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.popupInfo = info;
            return popupView;
        }
    }
}
