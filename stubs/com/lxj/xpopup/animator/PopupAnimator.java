package com.lxj.xpopup.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.lxj.xpopup.enums.PopupAnimation;

/**
 * Stand-in for XPopup's PopupAnimator (com.lxj.xpopup, served by no registry), under the member
 * names its callers use: the show and dismiss animation of a popup's view.
 */
public abstract class PopupAnimator {
    public View target;
    public int duration;
    public PopupAnimation animation;
    /** True while an animator passed through applyAnimator runs. */
    protected boolean dismissed;

    public PopupAnimator(View target, int duration, PopupAnimation animation) {
        this.target = target;
        this.duration = duration;
        this.animation = animation;
    }

    /** Puts the view where and how the show animation starts. */
    public abstract void prepare();

    public abstract void animateShow();

    public abstract void animateDismiss();

    protected ViewPropertyAnimator applyAnimator(ViewPropertyAnimator animator) {
        animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator a) {
                dismissed = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                dismissed = false;
            }
        });
        return animator;
    }
}
