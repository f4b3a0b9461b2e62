package unnamed;

import com.garrilix.common.bean.walk.HomeSingleImageTask;

/** A wide picture in the home feed. */
public class HomeSingleImageItemBinder extends HomeImageRowBinder<HomeSingleImageTask> {

    @Override
    protected int imageHeightDp() {
        return 100;
    }
}
