/*
 * Relays sign-in requests and their results: requestSign passes the token and mode to a
 * RequestModel, with this presenter as its callback. The model's success or failure is forwarded
 * to the DataCallback with the same request mode. detach cancels the request.
 */
package unnamed;

import com.garrilix.common.bean.yd.CashRedVideoSignBean;

public class CashRedVideoSignPresenter implements RequestModel.RequestCallback<CashRedVideoSignBean> {
    private DataCallback<CashRedVideoSignBean> callback;
    private RequestModel signRequester = new RequestModel();

    public CashRedVideoSignPresenter(DataCallback<CashRedVideoSignBean> callback) {
        this.callback = callback;

    }

    @Override
    public void onSignFail(boolean serverError, int requestMode, String msg) {
        if (callback != null) {
            callback.onError(msg, requestMode);
        }
    }

    public void requestSign(String token, int requestMode) {
        // When there is no network the call returns quietly, so the callback gets neither success
        // nor error.
        if (signRequester == null || !NetworkUtils.isNetworkAvailable()) {
            return;
        }
        signRequester.request(token, requestMode, this);
    }

    @Override
    public void onSignSuccess(CashRedVideoSignBean cashRedVideoSignBean, int requestMode, String className) {
        if (callback != null) {
            callback.onSuccess(cashRedVideoSignBean, requestMode);
        }
    }

    public void detach() {
        if (signRequester != null) {
            signRequester.cancel();
        }
    }
}
