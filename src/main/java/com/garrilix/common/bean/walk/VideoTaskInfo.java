package com.garrilix.common.bean.walk;

/** The video task of the home feed; remain_time is the seconds until the next video may be watched. */
public class VideoTaskInfo extends HomeTaskItem {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int remain_time;

        public int getRemain_time() {
            return remain_time;
        }

        public void setRemain_time(int remain_time) {
            this.remain_time = remain_time;
        }
    }
}
