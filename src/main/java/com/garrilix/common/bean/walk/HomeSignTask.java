package com.garrilix.common.bean.walk;

/** The sign-in entry of the home header: whether today is signed and the days in a row. */
public class HomeSignTask {
    private boolean signed;
    private int days;

    public boolean isSigned() {
        return signed;
    }

    public int getDays() {
        return days;
    }
}
