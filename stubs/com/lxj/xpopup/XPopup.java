package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;

/**
 * Stand-in for XPopup's entry point (com.lxj.xpopup, served by no registry). Only the Builder's
 * options that callers set, under the names they call (the obfuscated ones included).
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

        /** dismissOnBackPressed */
        public Builder ổ(boolean dismiss) {
            info.dismissOnBackPressed = dismiss;
            return this;
        }

        /** dismissOnTouchOutside */
        public Builder ᚣ(boolean dismiss) {
            info.dismissOnTouchOutside = dismiss;
            return this;
        }

        /** isDestroyOnDismiss: the content is dropped on dismiss and built again on the next show. */
        public Builder ᴦ(boolean destroy) {
            info.isDestroyOnDismiss = destroy;
            return this;
        }

        /** autoOpenSoftInput: this stand-in never opens the keyboard, so only false is honoured. */
        public Builder ฝ(boolean open) {
            return this;
        }

        /** moveUpToKeyboard: no keyboard handling in this stand-in. */
        public Builder ᠰ(boolean moveUp) {
            return this;
        }

        /** enableDrag: no drag handling in this stand-in. */
        public Builder ᖝ(boolean drag) {
            return this;
        }

        /** popupWidth, in px. */
        public Builder ᴙ(int width) {
            info.popupWidth = width;
            return this;
        }

        /** shadowBgColor: the dim colour around the popup. */
        public Builder Ṿ(int color) {
            info.shadowBgColor = color;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.popupInfo = info;
            return popupView;
        }
    }
}
