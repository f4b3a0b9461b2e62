package unnamed;

import com.garrilix.common.bean.tx.WechatBean;

/** The result of binding the chat account at the server. */
public interface WechatBindCallback {
    void onBindWechatSuccess(WechatBean wechatBean);

    void onBindWechatFail(String message);
}
