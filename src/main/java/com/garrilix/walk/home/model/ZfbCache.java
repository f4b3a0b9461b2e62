/*
 * Holds a token in a static field that the whole process shares; its request callbacks ignore
 * every result and error.
 */
package com.garrilix.walk.home.model;

import unnamed.RequestRepository;

public class ZfbCache implements RequestRepository.RequestCallback {

    public static String cachedToken;

    @Override
    public void onSuccess(Object response, int status, String msg) {

    }

    @Override
    public void onError(boolean serverError, int errCode, String errMsg) {

    }
}
