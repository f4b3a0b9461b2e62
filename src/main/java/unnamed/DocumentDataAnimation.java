package unnamed;

import com.airbnb.lottie.model.DocumentData;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

public class DocumentDataAnimation extends KeyframeAnimation<DocumentData> {
	
	public DocumentDataAnimation(List<Keyframe<DocumentData>> keyframes) {
		super(keyframes);
	}
	
	@Override
	DocumentData getValue(Keyframe<DocumentData> keyframe, float keyframeProgress) {
		// Text data is not blended; one keyframe value is returned whole: startValue until the
		// keyframe ends, and endValue at its end unless endValue is null.
		if (keyframeProgress == 1f && keyframe.endValue != null) {
			return keyframe.endValue;
		}
		return keyframe.startValue;
	}
}
