/*
 * Wraps the sign-in request. requestSignIn hands the event name and reward to a RequestRepository
 * with this object as the callback. The callback then forwards the outcome to the DataCallback
 * given at construction: the bean and status on success, or the message and error code on failure.
 */
package com.garrilix.walk.home.model;

import com.garrilix.common.bean.walk.SignRewardBean;

import unnamed.DataCallback;
import unnamed.RequestRepository;
import unnamed.LogUtil;

/**
 * 签到接口封装
 */
public class SignInModel implements RequestRepository.RequestCallback<SignRewardBean> {

    private final RequestRepository requester = new RequestRepository();
    private final DataCallback<SignRewardBean> listener;

    public SignInModel(DataCallback<SignRewardBean> listener) {
        this.listener = listener;
    }

    public void requestSignIn(String eventName, String reward) {
        if (requester != null) {
            //签到
            requester.signIn(eventName, reward, this);
        }
    }

    @Override
    public void onSuccess(SignRewardBean signRewardBean, int status, String msg) {
        LogUtil.d("SignInModel", "status = " + status + " msg = " + msg);
        if (listener != null) {
            // The message text is only logged; the listener receives the bean and status alone.
            listener.onSuccess(signRewardBean, status);
        }
    }

    @Override
    public void onError(boolean serverError, int errCode, String errMsg) {
        if (listener != null) {
            // The serverError flag is dropped here and appears only in the log line.
            listener.onFailure(errMsg, errCode);
        }
        LogUtil.d("SignInModel", "serverError = " + serverError + " errCode = " + errCode + " errMsg = " + errMsg);
    }
}
