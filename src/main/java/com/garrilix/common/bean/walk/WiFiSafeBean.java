package com.garrilix.common.bean.walk;

import java.util.List;

/**
 * The Wi-Fi check configuration from the server. The bean at position 2 carries the check page's data:
 * group 0 holds the check items, groups 1, 2 and 3 the texts of the risk result, the result after a
 * repair and the safe result.
 */
public class WiFiSafeBean {
    private int position;
    private List<SafeDataBean> data;

    public int getPosition() {
        return position;
    }

    public List<SafeDataBean> getData() {
        return data;
    }

    /** One group: a title, a button text and (group 0) the check items. */
    public static class SafeDataBean {
        private String title;
        private String btn_text;
        private List<SafeListBean> list;

        public String getTitle() {
            return title;
        }

        public String getBtn_text() {
            return btn_text;
        }

        public List<SafeListBean> getList() {
            return list;
        }
    }

    /** One check item: its name, whether it is safe, and the ticks left before its result shows. */
    public static class SafeListBean {
        private String name;
        private boolean status;
        private String status_text;
        private int loadTime;

        public String getName() {
            return name;
        }

        public boolean isStatus() {
            return status;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }

        public void setStatus_text(String status_text) {
            this.status_text = status_text;
        }

        public int getLoadTime() {
            return loadTime;
        }

        public void setLoadTime(int loadTime) {
            this.loadTime = loadTime;
        }
    }
}
