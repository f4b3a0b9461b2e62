package com.garrilix.ydyb.bean;

import android.content.pm.ApplicationInfo;

/**
 * A running app found by the scan: its application, its name, and whether the user has it checked.
 */
public class TaskInfo {
    private final ApplicationInfo appinfo;
    private final String title;
    private boolean checked;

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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
