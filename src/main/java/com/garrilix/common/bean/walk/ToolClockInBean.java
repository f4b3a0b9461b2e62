package com.garrilix.common.bean.walk;

/**
 * One clock-in: its month ("yyyy-MM") and its day ("yyyy-MM-dd").
 */
public class ToolClockInBean {
    private String ym;
    private String date;

    public String getYm() {
        return ym;
    }

    public void setYm(String ym) {
        this.ym = ym;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
