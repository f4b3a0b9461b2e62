/*
 * Fades a popup view in while sliding it from one of four edges, and reverses both on dismiss.
 * prepare must run before animateShow: it stores the view's current translation as the end point,
 * sets alpha to 0 and moves the view to its start offset, which animateDismiss later returns to.
 */
package unnamed;

import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.enums.PopupAnimation;

public class TranslateAlphaAnimator extends PopupAnimator {

    private float targetTranslationX;
    private float targetTranslationY;
    private float startTranslationX;
    private float startTranslationY;

    public TranslateAlphaAnimator(View target, int duration, PopupAnimation animation) {
        super(target, duration, animation);
    }

    /**
     * Offsets by the view's measured size in the chosen direction; for example, FromLeft with
     * width 300 sets translationX to -300. The value replaces the current translation instead of
     * adding to it. Other animation values leave the translation as is, so only the fade runs, and
     * an unmeasured view has size 0 and does not slide.
     */
    private void applyStartTranslation() {
        switch (animation) {
            case TranslateAlphaFromLeft:
                target.setTranslationX(-target.getMeasuredWidth());
                break;
            case TranslateAlphaFromTop:
                target.setTranslationY(-target.getMeasuredHeight());
                break;
            case TranslateAlphaFromRight:
                target.setTranslationX(target.getMeasuredWidth());
                break;
            case TranslateAlphaFromBottom:
                target.setTranslationY(target.getMeasuredHeight());
                break;
        }

    }

    @Override
    public void prepare() {
        targetTranslationX = target.getTranslationX();
        targetTranslationY = target.getTranslationY();
        target.setAlpha(0);
        applyStartTranslation();
        startTranslationX = target.getTranslationX();
        startTranslationY = target.getTranslationY();
    }

    @Override
    public void animateShow() {
        target.animate().translationX(targetTranslationX).translationY(targetTranslationY)
                .alpha(1f).setInterpolator(new FastOutSlowInInterpolator()).setDuration(duration).withLayer().start();
    }

    @Override
    public void animateDismiss() {
        // Skips the animation when the inherited dismissed flag is set. withLayer draws the view
        // on a hardware layer while it animates.
        if (dismissed) {
            return;
        }
        ViewPropertyAnimator animator = target.animate().translationX(startTranslationX).translationY(startTranslationY)
                .alpha(0f)
                .setInterpolator(new FastOutSlowInInterpolator()).setDuration(duration).withLayer();
        applyAnimator(animator);
        animator.start();
    }
}
