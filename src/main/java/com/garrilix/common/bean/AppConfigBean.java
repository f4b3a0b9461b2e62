package com.garrilix.common.bean;

/**
 * The remote configuration that the splash screen loads: the ad switches and the user's binding state.
 */
public class AppConfigBean {
    /** The interstitial ad on the result screen. */
    private boolean cpgg_switch;
    /** The reward ad before the charge reward is claimed. */
    private boolean cd_reward_ad;
    /** The interstitial ad on the home tab. */
    private boolean app_cp_switch;
    private boolean bind_zfb;
    private boolean rta_is_tx;
    private boolean is_rta_target;
    /** 1: the tool mode's main screen; otherwise the earning mode's home screen (KEY_TO_MAIN_ACTIVITY). */
    private int to_main_activity = 1;
    private UserData userData;

    public static class UserData {
        private boolean bind_wx;

        public boolean isBind_wx() {
            return bind_wx;
        }
    }

    public boolean isCpgg_switch() {
        return cpgg_switch;
    }

    public boolean isCd_reward_ad() {
        return cd_reward_ad;
    }

    public boolean isApp_cp_switch() {
        return app_cp_switch;
    }

    public boolean isBind_zfb() {
        return bind_zfb;
    }

    public void setBind_zfb(boolean bind_zfb) {
        this.bind_zfb = bind_zfb;
    }

    public boolean isRta_is_tx() {
        return rta_is_tx;
    }

    public boolean isIs_rta_target() {
        return is_rta_target;
    }

    public int getTo_main_activity() {
        return to_main_activity;
    }

    public UserData getUserData() {
        return userData;
    }
}
