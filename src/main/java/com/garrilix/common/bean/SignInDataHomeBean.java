package com.garrilix.common.bean;

import java.util.List;

/**
 * The new-user sign-in of the home page: one entry a day, with the cash that day's sign-in pays out.
 */
public class SignInDataHomeBean {
    private List<DailyGold> daily_gold;

    public List<DailyGold> getDaily_gold() {
        return daily_gold;
    }

    public static class DailyGold {
        private Integer day;
        private String money;
        private boolean is_today;
        private int is_signed;

        public Integer getDay() {
            return day;
        }

        public String getMoney() {
            return money;
        }

        public boolean is_today() {
            return is_today;
        }

        public int is_signed() {
            return is_signed;
        }
    }
}
