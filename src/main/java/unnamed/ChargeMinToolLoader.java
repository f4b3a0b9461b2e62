/*
 * Loads a ChargeMinToolBean for the app's channel and forwards the result to a RequestRepository
 * callback. The ChargeMinToolRequest and its adapter callback are built on the first load and
 * reused afterwards. The channel is read once in the constructor, so later loads reuse that value.
 */
package unnamed;

import android.content.Context;

import com.garrilix.common.app.AppConfig;
import com.garrilix.common.bean.walk.ChargeMinToolBean;

public class ChargeMinToolLoader {
    private ChargeMinToolRequest request;
    RequestRepository.RequestCallback callback;
    private final String channel;

    public ChargeMinToolLoader(Context context, RequestRepository.RequestCallback callback) {
        this.callback = callback;
        channel = AppConfig.getInstance().getChannel();
    }

    public void load() {
        if (request == null) {
            request = new ChargeMinToolRequest(new DataCallback<ChargeMinToolBean>() {
                @Override
                public void onSuccess(ChargeMinToolBean chargeMinToolBean, int requestMode) {
                    // A null bean is dropped without calling onError, so the caller hears nothing
                    // in that case.
                    if (callback != null && chargeMinToolBean != null) {
                        try {
                            // Passes the bean's class name as the third argument; anything the
                            // callback throws is caught and printed here rather than propagated.
                            callback.onSuccess(chargeMinToolBean, requestMode, ChargeMinToolBean.class.getName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(String msg, int requestMode) {
                    if (callback != null) {
                        // Errors are always reported with the first flag false.
                        callback.onError(false, requestMode, msg);
                    }
                }
            });
        }
        request.load(channel);
    }

}
