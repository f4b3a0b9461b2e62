package com.garrilix.common.bean.walk;

/** The withdraw row of the home feed; a tap opens the withdraw page. */
public class ATMTaskInfo extends HomeTaskItem {
}
