package unnamed;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/**
 * The keyframes of one animated value and the Lottie animation made from them (as Lottie's
 * BaseAnimatableValue, which is package-private).
 */
public abstract class BaseAdapter2<V, O> {
    protected final List<Keyframe<V>> dataList;

    public BaseAdapter2(List<Keyframe<V>> dataList) {
        this.dataList = dataList;
    }

    public abstract BaseKeyframeAnimation<V, O> createIterator();
}
