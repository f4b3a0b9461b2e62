package unnamed;

import android.content.Context;

import com.garrilix.common.bean.walk.HomeTask;
import com.garrilix.walk.R;

/** A daily task of the home feed; eventType is the position its reward video is played for. */
public class HomeTaskItemBinder extends HomeTaskRowBinder<HomeTask.DataBean.ListBean> {
    private final int eventType;
    private final int source;

    public HomeTaskItemBinder(int eventType, int source) {
        this.eventType = eventType;
        this.source = source;
    }

    @Override
    protected int iconRes() {
        return R.drawable.home_icon_task;
    }

    @Override
    protected int countdown(HomeTask.DataBean.ListBean item) {
        return item.getCountdown();
    }

    @Override
    protected void onTaskClick(Context context, HomeTask.DataBean.ListBean item) {
        doTask(context, item.getId(), item.getAdType(), item.getRatio(), eventType);
    }
}
