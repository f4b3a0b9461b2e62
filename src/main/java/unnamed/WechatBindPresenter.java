package unnamed;

import android.app.Activity;

import com.garrilix.common.bean.tx.WechatBean;
import com.garrilix.common.bean.walk.BindWXEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

import standin.OutsideServices;

/**
 * Binds the user's chat account for withdrawals: startBind runs the chat app's login, whose OAuth
 * code comes back as a BindWXEvent for the page (position) that asked; that page hands the code to
 * bindWechat, which binds it at the server.
 */
public class WechatBindPresenter {

    private final WechatBindCallback callback;

    public WechatBindPresenter(Activity activity, WechatBindCallback callback) {
        this.callback = callback;
    }

    public void startBind(String position) {
        OutsideServices.chatLogin(position, code -> EventBus.getDefault().post(new BindWXEvent(code, position)));
    }

    public void bindWechat(String code) {
        Map<String, String> params = ApiClient.params();
        params.put("code", code);
        ApiClient.post(ServerConfig.getInstance().url("api/wx/bind"), params, WechatBean.class,
                new ApiClient.Callback<WechatBean>() {
                    @Override
                    public void onSuccess(WechatBean data) {
                        if (callback != null) callback.onBindWechatSuccess(data);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (callback != null) callback.onBindWechatFail(msg);
                    }
                });
    }
}
