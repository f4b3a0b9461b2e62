package com.garrilix.common.bean.walk;

/** The home feed was shown again, so floating views over it may update. */
public class HomeUpdateFloatViewEvent {
}
