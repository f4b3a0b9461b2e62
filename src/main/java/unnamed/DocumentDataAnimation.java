package unnamed;

import com.airbnb.lottie.model.DocumentData;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

public class DocumentDataAnimation extends KeyframeAnimation<DocumentData> {
	
	public DocumentDataAnimation(List<Keyframe<DocumentData>> dataItems) {
		super(dataItems);
	}
	
	@Override
	DocumentData getValue(Keyframe<DocumentData> dataItem, float keyframeProgress) {
		// Text data is not blended; one keyframe value is returned whole, and endValue whenever
		// startValue is null.
		if (keyframeProgress == 1f && dataItem.startValue != null) {
			return dataItem.startValue;
		}
		return dataItem.endValue;
	}
}
