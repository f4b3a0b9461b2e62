package com.garrilix.common.bean.walk;

/**
 * The user shown on top of the "my" tab: avatar URL and nickname.
 */
public class HomeMeUserInfo {
    private DataBean data;

    public HomeMeUserInfo(DataBean data) {
        this.data = data;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String userhead;
        private String nickname;

        public String getUserhead() {
            return userhead;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
