package unnamed;

import com.garrilix.common.bean.walk.ZfbAuthBean;

/** The payment-wallet binding's steps: the authorisation request is ready, the account is bound, a step failed. */
public interface BindZfbListener {
    void onAuthInfoLoaded(ZfbAuthBean authBean);

    void onBindSuccess();

    void onRequestFailed(String msg);
}
