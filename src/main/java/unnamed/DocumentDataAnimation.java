package unnamed;

import com.airbnb.lottie.model.DocumentData;

import java.util.List;

public class DocumentDataAnimation extends KeyframeAnimation<DocumentData> {
	
	public DocumentDataAnimation(List<DataItem<DocumentData>> dataItems) {
		super(dataItems);
	}
	
	@Override
	DocumentData getValue(DataItem<DocumentData> dataItem, float keyframeProgress) {
		// Text data is not blended; one keyframe value is returned whole, and endValue whenever
		// startValue is null.
		if (keyframeProgress == 1f && dataItem.startValue != null) {
			return dataItem.startValue;
		}
		return dataItem.endValue;
	}
}
