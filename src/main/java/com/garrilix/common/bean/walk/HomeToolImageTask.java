package com.garrilix.common.bean.walk;

/** A tool banner in the home feed; a tap runs its ad kind and then reloads the feed. */
public class HomeToolImageTask extends HomeTaskItem {
}
