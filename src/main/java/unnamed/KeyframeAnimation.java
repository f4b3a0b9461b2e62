package unnamed;

import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/**
 * An animation over keyframes whose value type is the keyframe type; a subclass says which value
 * a keyframe gives at a progress within it. Lottie's own KeyframeAnimation is package-private.
 */
public abstract class KeyframeAnimation<T> {
    final List<? extends Keyframe<T>> keyframes;

    protected KeyframeAnimation(List<? extends Keyframe<T>> keyframes) {
        this.keyframes = keyframes;
    }

    abstract T getValue(Keyframe<T> keyframe, float keyframeProgress);
}
