package com.garrilix.common.bean.walk;

/** A wide picture in the home feed; a tap on it does the task. */
public class HomeSingleImageTask extends HomeTaskItem {
}
