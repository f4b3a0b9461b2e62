package com.garrilix.common.bean.walk;

import java.util.List;

/**
 * The charging tools' grid from the server: one entry per tool, with its icon link, its title (which
 * also picks the screen a tap opens) and a line of description.
 */
public class ChargeMinToolBean {
    private List<ToolMinImgListBean> img_list;

    public List<ToolMinImgListBean> getImg_list() {
        return img_list;
    }

    public static class ToolMinImgListBean {
        private String url;
        private String word1;
        private String word2;

        public String getUrl() {
            return url;
        }

        public String getWord1() {
            return word1;
        }

        public String getWord2() {
            return word2;
        }
    }
}
