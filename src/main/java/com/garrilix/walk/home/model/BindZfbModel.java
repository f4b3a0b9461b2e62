/*
 * Sends account-binding and auth-info requests through one RequestRepository and passes the
 * replies from both to a BindZfbListener. Both requests report to this single callback, so
 * onSuccess tells them apart by the runtime type of the result. Errors from either request reach
 * the listener as the message text only.
 */
package com.garrilix.walk.home.model;

import com.garrilix.common.bean.walk.ZfbAuthBean;

import unnamed.BindZfbListener;
import unnamed.RequestRepository;
import unnamed.LogUtil;

public class BindZfbModel implements RequestRepository.RequestCallback<Object> {

    private BindZfbListener listener;

    private RequestRepository requester;

    public BindZfbModel(BindZfbListener listener) {
        requester = new RequestRepository();
        this.listener = listener;
    }

    /**
     * 请求绑定支付宝
     */
    public void requestZfbBind(String authToken, String account, String name) {
        if (requester != null) {
            requester.bindZfb(authToken, account, name, this);
        }
    }

    public void requestZfbAuth() {
        if (requester != null) {
            //请求授权
            requester.getZfbAuthInfo(this);
        }
    }

    @Override
    public void onSuccess(Object o, int status, String msg) {
        LogUtil.d("BindZfbModel", "status = " + status + " msg = " + msg);
        // Any payload that is not a ZfbAuthBean, null included, is treated as a bind success.
        if (o instanceof ZfbAuthBean) {
            if (listener != null) {
                listener.onAuthInfoLoaded((ZfbAuthBean) o);
            }
        } else {
            LogUtil.d("BindZfbModel", "绑定支付宝");
            if (listener != null) {
                listener.onBindSuccess();
            }
        }
    }

    @Override
    public void onError(boolean serverError, int errCode, String errMsg) {
        LogUtil.d("BindZfbModel", "serverError = " + serverError + " errCode = " + errCode + " errMsg = " + errMsg);
        if (listener != null) {
            listener.onRequestFailed(errMsg);
        }
    }

}
