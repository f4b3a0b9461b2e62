package com.garrilix.common.bean.tx;

/** The chat account that was bound for withdrawals. */
public class WechatBean {
    private String nickname;
    private String openid;
}
