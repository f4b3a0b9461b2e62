package com.garrilix.common.bean.walk;

/** A gap between sections of the home feed. */
public class HomeMeDivider {
}
