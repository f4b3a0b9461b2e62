package com.garrilix.common.bean.walk;

/** Posted when a tool page (boost, Wi-Fi check) has finished and its tips should close. */
public class EventTipsFinish {
}
