package com.garrilix.walk.home.model;

import com.garrilix.common.bean.GoldBean;

import java.util.Map;

import unnamed.ApiClient;
import unnamed.GoldCallback;
import unnamed.ServerConfig;

/**
 * Claims the floating red packet of the home page at the server (a few a day). The gold given goes
 * to the callback with the token "floating_hb"; a refusal goes to onFail with the server's message.
 */
public class FloatingHbModel {
    public static final String TOKEN = "floating_hb";
    private final GoldCallback callback;

    public FloatingHbModel(GoldCallback callback) {
        this.callback = callback;
    }

    public void request() {
        Map<String, String> params = ApiClient.params();
        ApiClient.post(ServerConfig.getInstance().url("api/home/floating_hb"), params, GoldBean.class,
                new ApiClient.Callback<GoldBean>() {
                    @Override
                    public void onSuccess(GoldBean data) {
                        callback.onSuccess(data, TOKEN);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        callback.onFail(msg);
                    }
                });
    }
}
