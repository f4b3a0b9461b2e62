package com.garrilix.common.bean.walk;

import java.util.List;

/**
 * The daily task section of the home feed; each task counts down (seconds) until it may be done
 * again. A task with a ratio is claimed through the home page's gold dialog, with that ratio.
 */
public class HomeTask {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean extends HomeTaskItem {
            private int countdown;
            private String ratio;

            public String getRatio() {
                return ratio;
            }

            public int getCountdown() {
                return countdown;
            }

            public void setCountdown(int countdown) {
                this.countdown = countdown;
            }
        }
    }
}
