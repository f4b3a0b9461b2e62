package unnamed;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.IntegerKeyframeAnimation;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

public class IntegerAdapter extends BaseAdapter2<Integer, Integer> {
    public IntegerAdapter(List<Keyframe<Integer>> itemList) {
        super(itemList);
    }

    @Override
    public BaseKeyframeAnimation<Integer, Integer> createIterator() {
        // Each call builds a new iterator over the adapter's current dataList.
        return new IntegerKeyframeAnimation(super.dataList);
    }
}
