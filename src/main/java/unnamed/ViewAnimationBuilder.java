package unnamed;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Property;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects property animations of one view (alpha, scale, rotation) and starts them together with
 * the same duration, delay, interpolator and repeat settings. The duration defaults to 3000 ms.
 */
public class ViewAnimationBuilder {
    private final View view;
    private final List<ObjectAnimator> animators = new ArrayList<>();
    private long duration = 3000;
    private long startDelay;
    private Interpolator interpolator;
    private int repeatMode = ValueAnimator.RESTART;
    private int repeatCount;

    ViewAnimationBuilder(View view) {
        this.view = view;
    }

    private ViewAnimationBuilder property(Property<View, Float> property, float... values) {
        animators.add(ObjectAnimator.ofFloat(view, property, values));
        return this;
    }

    public ViewAnimationBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    public ViewAnimationBuilder alpha(float... values) {
        return property(View.ALPHA, values);
    }

    public ViewAnimationBuilder scale(float... values) {
        property(View.SCALE_X, values);
        return property(View.SCALE_Y, values);
    }

    public ViewAnimationBuilder rotation(float... values) {
        return property(View.ROTATION, values);
    }

    public ViewAnimationBuilder startDelay(long startDelay) {
        this.startDelay = startDelay;
        return this;
    }

    public ViewAnimationBuilder interpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    /** ValueAnimator.RESTART or REVERSE; any other value restarts. */
    public ViewAnimationBuilder repeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    /** Extra runs after the first; ValueAnimator.INFINITE (-1) repeats for ever. */
    public ViewAnimationBuilder repeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        return this;
    }

    /** The preset: a soft pulse, growing a tenth and fading to half and back. */
    public ViewAnimationBuilder presetAnimation() {
        scale(1.0f, 1.1f, 1.0f);
        return alpha(1.0f, 0.5f, 1.0f);
    }

    public void start() {
        for (ObjectAnimator animator : animators) {
            animator.setDuration(duration);
            animator.setStartDelay(startDelay);
            if (interpolator != null) {
                animator.setInterpolator(interpolator);
            }
            animator.setRepeatMode(repeatMode == ValueAnimator.REVERSE ? ValueAnimator.REVERSE : ValueAnimator.RESTART);
            animator.setRepeatCount(repeatCount);
            animator.start();
        }
    }
}
