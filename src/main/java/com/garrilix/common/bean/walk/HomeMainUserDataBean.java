package com.garrilix.common.bean.walk;

import com.garrilix.common.bean.SignInDataHomeBean;

/**
 * The user's part of the home data: gold and money, the wallet binding, the floating red-packet
 * icon (none when no red packet is left today), the cash red envelope's state, the step red
 * packet's count-down (seconds) and the popup switches.
 */
public class HomeMainUserDataBean {
    private String gold;
    private String money;
    private boolean bind_zfb;
    private String pfhbIcon;
    private boolean baiYuanFinish;
    private int yundongRedTime;
    private boolean sign_pop_switch;
    private boolean first_tx_switch;
    private SignInDataHomeBean sign_data;

    public String getGold() {
        return gold;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public String getMoney() {
        return money;
    }

    public boolean isBind_zfb() {
        return bind_zfb;
    }

    public String getPfhbIcon() {
        return pfhbIcon;
    }

    public boolean isBaiYuanFinish() {
        return baiYuanFinish;
    }

    public int getYundongRedTime() {
        return yundongRedTime;
    }

    public void setYundongRedTime(int yundongRedTime) {
        this.yundongRedTime = yundongRedTime;
    }

    public boolean isSign_pop_switch() {
        return sign_pop_switch;
    }

    public boolean isFirst_tx_switch() {
        return first_tx_switch;
    }

    public SignInDataHomeBean getSign_data() {
        return sign_data;
    }
}
