package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.enums.PopupAnimation;

/**
 * Stand-in for XPopup's BasePopupView (com.lxj.xpopup, served by no registry): a popup drawn over
 * the activity's window. Shown, it covers the screen with the shadow colour and centres the
 * subclass's layout (getImplLayoutId), at most the chosen width wide; back and a tap outside close it when
 * the options allow. show is written show(), as the callers call it.
 */
public abstract class BasePopupView extends FrameLayout {

    /** The options a Builder sets. */
    public static class PopupInfo {
        public boolean dismissOnBackPressed = true;
        public boolean dismissOnTouchOutside = true;
        public boolean isDestroyOnDismiss;
        public int popupWidth;
        public int shadowBgColor = 0x7F000000;
        public PopupAnimation popupAnimation;
    }

    public PopupInfo popupInfo = new PopupInfo();
    private View content;

    public BasePopupView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
        setOnClickListener(v -> {
            if (popupInfo.dismissOnTouchOutside) dismiss();
        });
        setOnKeyListener((v, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK) return false;
            if (event.getAction() == KeyEvent.ACTION_UP && popupInfo.dismissOnBackPressed) dismiss();
            return true;
        });
    }

    protected abstract int getImplLayoutId();

    /** Called once the layout is inflated, before it shows. */
    protected void onCreate() {
    }

    /** Called after the popup has left the screen. */
    protected void onDismiss() {
    }

    public BasePopupView show() {
        if (getParent() != null || !(getContext() instanceof Activity)) return this;
        Activity activity = (Activity) getContext();
        if (activity.isFinishing()) return this;
        if (content == null) {
            content = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            content.setClickable(true);
            addView(content);
            onCreate();
        }
        LayoutParams params = (LayoutParams) content.getLayoutParams();
        // The width is at most popupWidth: a layout as wide as the parent, or wider, is narrowed to it.
        if (popupInfo.popupWidth > 0 && (params.width < 0 || params.width > popupInfo.popupWidth)) {
            params.width = popupInfo.popupWidth;
        }
        params.gravity = Gravity.CENTER;
        setBackgroundColor(popupInfo.shadowBgColor);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        requestFocus();
        if (popupInfo.popupAnimation == PopupAnimation.ScaleAlphaFromCenter) {
            content.setScaleX(0.8f);
            content.setScaleY(0.8f);
            content.setAlpha(0f);
            content.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(200).start();
        }
        return this;
    }

    public boolean isShow() {
        return getParent() != null;
    }

    public void dismiss() {
        if (getParent() == null) return;
        ((ViewGroup) getParent()).removeView(this);
        if (popupInfo.isDestroyOnDismiss) {
            removeView(content);
            content = null;
        }
        onDismiss();
    }
}
