package com.garrilix.common.bean.walk;

import java.util.List;

/**
 * The server's menu rows of the "my" and settings pages: each row has its title, the link it opens (an
 * app task link, "zhgl", or a web page), a notice shown on its right with a red dot, a web page to fall
 * back on, and a version to show.
 */
public class HomeMeFeatures {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String text;
            private String notice;
            private String url;
            private String h5Url;
            private String version;
            private boolean hideDivider;

            public String getText() {
                return text;
            }

            public String getNotice() {
                return notice;
            }

            public String getUrl() {
                return url;
            }

            public String getH5Url() {
                return h5Url;
            }

            public String getVersion() {
                return version;
            }

            public void setHideDivider(boolean hideDivider) {
                this.hideDivider = hideDivider;
            }
        }
    }
}
