/*
 * Relays RequestRepository results to a DataCallback. request passes this object as the callback,
 * and each outcome is logged before it is forwarded.
 */
package unnamed;

import com.garrilix.common.bean.ccy.RedPackageBean;

/**
 * Requests RedPackageBean data through RequestRepository and passes the result on to the DataCallback
 * listener.
 */
public class HomeHbyModel implements RequestRepository.RequestCallback<RedPackageBean> {
    private DataCallback listener;
    private RequestRepository requestManager;

    public HomeHbyModel(DataCallback listener) {
        this.listener = listener;
        requestManager = new RequestRepository();
    }


    @Override
    public void onFailed(boolean isServiceException, int errCode, String errMsg) {
        LogUtils.d("HomeHbyModel", "onFailed serverError = " + isServiceException + " errCode = " + errCode + " errMsg = " + errMsg);
        if (listener!=null){
            // The listener takes the message first and the code second, which is the reverse of
            // this callback's order.
            listener.onFail(errMsg,errCode);
        }
    }

    public void request(String data) {
        if (requestManager != null) {
            requestManager.load(data,this);
        }
    }

    @Override
    public void onSuccess(RedPackageBean data, int code, String msg) {
        LogUtils.d("HomeHbyModel", " status = "+code);
        // Null data is dropped, so the listener hears neither success nor failure for it.
        if (data !=null && listener !=null){
            LogUtils.d("HomeHbyModel", " gold  = "+data.getRed());
            // The response code is forwarded as the listener's requestMode.
            listener.onSuccess(data,code);
        }
    }
}
