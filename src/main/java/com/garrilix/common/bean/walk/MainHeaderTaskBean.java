package com.garrilix.common.bean.walk;

/**
 * A task chip of the home header: its name, the seconds it still counts down, and jlsp_num, the
 * withdraw coupons it holds.
 */
public class MainHeaderTaskBean {
    private String id;
    private String name;
    private int times;
    private int jlsp_num;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getJlsp_num() {
        return jlsp_num;
    }
}
