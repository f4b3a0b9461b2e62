/*
 * Posts a user id and a task id to the task-reward endpoint. On success it passes the bean to the
 * callback with tag 0; on failure it passes the server's message and code.
 */
package com.garrilix.walk.home.model;

import com.garrilix.common.bean.walk.RewardVideoBean;

import java.util.Map;

import unnamed.ApiClient;
import unnamed.DataCallback;
import unnamed.ServerConfig;

/** Claims the reward of a home feed task at the server once the user has done it (watched its video...). */
public class HomeRewardVideoModel {
    private final DataCallback<RewardVideoBean> callback;

    public HomeRewardVideoModel(DataCallback<RewardVideoBean> callback) {
        this.callback = callback;
    }

    /**
     * uid and task are added to ApiClient's base params, replacing any entries with the same keys.
     */
    public void requestTaskReward(String userId, String taskId) {
        Map<String, String> params = ApiClient.params();
        params.put("uid", userId);
        params.put("task", taskId);
        ApiClient.post(ServerConfig.getInstance().url("api/home/task_reward"), params, RewardVideoBean.class,
                new ApiClient.Callback<RewardVideoBean>() {
                    @Override
                    public void onSuccess(RewardVideoBean data) {
                        // Tag 0 lets a callback shared with other requests tell this result apart.
                        callback.onSuccess(data, 0);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        callback.onFailure(msg, code);
                    }
                });
    }
}
