package unnamed;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/**
 * The keyframes of one animated value and the Lottie animation made from them (as Lottie's
 * BaseAnimatableValue, which is package-private).
 */
public abstract class BaseAnimatableValue<V, O> {
    protected final List<Keyframe<V>> keyframes;

    public BaseAnimatableValue(List<Keyframe<V>> keyframes) {
        this.keyframes = keyframes;
    }

    public abstract BaseKeyframeAnimation<V, O> createAnimation();
}
