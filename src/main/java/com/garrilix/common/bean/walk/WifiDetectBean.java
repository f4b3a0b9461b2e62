package com.garrilix.common.bean.walk;

/** A row type of the Wi-Fi check list (WifiDetectBinder); the check page registers it. */
public class WifiDetectBean {
}
