package com.garrilix.common.bean.walk;

import java.util.List;

/**
 * The header row of the home feed: the user's data, the battery state shown on the card (1 app in
 * front, 3 in the background, else a BatteryManager status), the header task chips and the sign-in
 * entry.
 */
public class HomeMainUserInfo {
    private HomeMainUserDataBean data;
    private int batteryStatus;
    private List<MainHeaderTaskBean> taskBeanList;
    private HomeSignTask signTask;

    public HomeMainUserInfo(HomeMainUserDataBean data, List<MainHeaderTaskBean> taskBeanList, HomeSignTask signTask) {
        this.data = data;
        this.taskBeanList = taskBeanList;
        this.signTask = signTask;
    }

    public HomeMainUserDataBean getData() {
        return data;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public List<MainHeaderTaskBean> getTaskBeanList() {
        return taskBeanList;
    }

    public void setTaskBeanList(List<MainHeaderTaskBean> taskBeanList) {
        this.taskBeanList = taskBeanList;
    }

    public HomeSignTask getSignTask() {
        return signTask;
    }
}
