package com.garrilix.ydyb.bean;

import android.content.pm.ApplicationInfo;

/**
 * A running app found by the scan: its application, its name, and whether the user has it checked.
 */
public class TaskInfo {
    private final ApplicationInfo appinfo;
    private final String title;
    private boolean chceked;

    public TaskInfo(ApplicationInfo appinfo, String title) {
        this.appinfo = appinfo;
        this.title = title;
    }

    public ApplicationInfo getAppinfo() {
        return appinfo;
    }

    public String getPackageName() {
        return appinfo.packageName;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChceked() {
        return chceked;
    }

    public void setChceked(boolean chceked) {
        this.chceked = chceked;
    }
}
