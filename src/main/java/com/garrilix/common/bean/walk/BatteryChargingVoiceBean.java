/*
 * Holds the charging voices the server offers, each with its title, length and mp3 link. isUse and
 * isPlay are the only fields with setters, and a new Result starts with an empty list rather than
 * null.
 */
package com.garrilix.common.bean.walk;

import java.util.ArrayList;
import java.util.List;

/**
 * The charging voices to choose from.
 */
public class BatteryChargingVoiceBean {

    public static class Result {
        private List<MyList> list = new ArrayList<>();

        public List<MyList> getList() {
            // Never returns null. If decoding set list to null, each call returns a new empty
            // list, so anything added to the returned list is not kept.
            return list == null ? new ArrayList<>() : list;
        }

        public static class MyList {
            private String title;
            /** The length shown under the title, e.g. "00:03". */
            private String time;
            private String mp3Url;
            private boolean isTop;
            /** The chosen voice (kept on the device). */
            private boolean isUse;
            /** Being previewed. */
            private boolean isPlay;

            public String getTitle() {
                return title;
            }

            public String getTime() {
                return time;
            }

            public String getMp3Url() {
                return mp3Url;
            }

            public boolean isTop() {
                return isTop;
            }

            public boolean isUse() {
                return isUse;
            }

            public void setUse(boolean use) {
                isUse = use;
            }

            public boolean isPlay() {
                return isPlay;
            }

            public void setPlay(boolean play) {
                isPlay = play;
            }
        }
    }
}
