package com.garrilix.common.bean.walk;

/** A section title of the home feed. */
public class HomeTaskCategoryTitle extends HomeTaskItem {
}
