package unnamed;

import com.garrilix.common.bean.walk.VideoTaskInfo;
import com.garrilix.walk.R;

/** The video task of the home feed: it counts down between videos. */
public class VideoTaskItemBinder extends HomeTaskRowBinder<VideoTaskInfo> {

    @Override
    protected int iconRes() {
        return R.drawable.home_icon_video;
    }

    @Override
    protected int countdown(VideoTaskInfo item) {
        return item.getData() == null ? 0 : item.getData().getRemain_time();
    }

    @Override
    protected String buttonText(VideoTaskInfo item) {
        return "看视频";
    }
}
