package com.garrilix.common.bean.walk;

import java.util.List;

/** A row of pictures in the home feed; a tap on one does the task. */
public class HomeImageTask extends HomeTaskItem {
    private List<String> images;

    public List<String> getImages() {
        return images;
    }
}
