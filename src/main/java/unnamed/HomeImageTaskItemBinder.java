package unnamed;

import com.garrilix.common.bean.walk.HomeImageTask;

import java.util.Collections;
import java.util.List;

/** A row of pictures in the home feed. */
public class HomeImageTaskItemBinder extends HomeImageRowBinder<HomeImageTask> {

    @Override
    protected List<String> images(HomeImageTask item) {
        return item.getImages() == null ? Collections.<String>emptyList() : item.getImages();
    }
}
