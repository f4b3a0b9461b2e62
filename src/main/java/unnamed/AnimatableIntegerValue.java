/*
 * Wraps a list of integer keyframes so that Lottie can build an integer keyframe animation from
 * them through the base class's createAnimation.
 */
package unnamed;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.IntegerKeyframeAnimation;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

public class AnimatableIntegerValue extends BaseAnimatableValue<Integer, Integer> {
    /**
     * The base class keeps this list by reference, not a copy.
     */
    public AnimatableIntegerValue(List<Keyframe<Integer>> keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation<Integer, Integer> createAnimation() {
        // Each call builds a new animation over the value's current keyframes.
        return new IntegerKeyframeAnimation(super.keyframes);
    }
}
