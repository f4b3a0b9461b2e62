package com.garrilix.common.app;

import android.app.Application;

/**
 * 全局 Application 持有者，由 AppConfig.onCreate 赋值（与 AppConfig.app 是同一个对象）。
 */
public class AppContext {
    public static Application app;
}
