package com.garrilix.common.bean.walk;

/** Asks MainActivity to reload the tab configuration from the server. */
public class TabConfigEvent {
}
