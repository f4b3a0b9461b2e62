package com.garrilix.common.bean.walk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The charging animations of one list (hot, newest or the user's favourites).
 */
public class BatteryChargingVideoBean {

    public static class Result {
        private List<MyList> list = new ArrayList<>();

        public List<MyList> getList() {
            return list == null ? new ArrayList<>() : list;
        }

        /** One animation; passed to the preview screen as the extra "videoBean". */
        public static class MyList implements Serializable {
            private String id;
            private String title;
            /** The animation file's URL (.mp4 or .gif). */
            private String vidio;
            /** The cover image's URL. */
            private String name;
            /** 1 when the user has it among the favourites. */
            private int storeStatus;
            private boolean isTop;
            private boolean isShowDelete;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getVidio() {
                return vidio;
            }

            public String getName() {
                return name;
            }

            public int getStoreStatus() {
                return storeStatus;
            }

            public boolean isTop() {
                return isTop;
            }

            public boolean isShowDelete() {
                return isShowDelete;
            }
        }
    }
}
