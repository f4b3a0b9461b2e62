package unnamed;

import android.content.Context;

import com.garrilix.common.bean.walk.HomeToolImageTask;
import com.garrilix.common.event.EventType;
import com.garrilix.walk.home.activity.DispatchActivity;

/** A tool banner of the home feed: a tap runs its ad kind through DispatchActivity, then the feed reloads. */
public class HomeToolImageItemBinder extends HomeImageRowBinder<HomeToolImageTask> {
    private final Runnable onRelease;

    public HomeToolImageItemBinder(Runnable onRelease) {
        this.onRelease = onRelease;
    }

    @Override
    protected int imageHeightDp() {
        return 60;
    }

    @Override
    protected void onImageClick(Context context, HomeToolImageTask item) {
        DispatchActivity.start(context, item.getAdType(), String.valueOf(item.getGold()), EventType.AD_TASK);
        if (onRelease != null) {
            onRelease.run();
        }
    }
}
