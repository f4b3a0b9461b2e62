package unnamed;

import android.content.Context;

import com.garrilix.common.bean.walk.HomeLotteryTask;
import com.garrilix.walk.R;

/** The lottery of the home feed: a draw claims a random gold reward while draws are left today. */
public class HomeLotteryTaskItemBinder extends HomeTaskRowBinder<HomeLotteryTask> {

    @Override
    protected int iconRes() {
        return R.drawable.home_icon_lottery;
    }

    @Override
    protected String buttonText(HomeLotteryTask item) {
        return item.getTimes() > 0 ? "抽奖(" + item.getTimes() + ")" : "明日再来";
    }

    @Override
    protected void onTaskClick(Context context, HomeLotteryTask item) {
        if (item.getTimes() > 0) {
            super.onTaskClick(context, item);
        }
    }
}
