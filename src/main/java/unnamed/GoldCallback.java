/*
 * Reports a gold result together with a token, or a failure message.
 */
package unnamed;

import com.garrilix.common.bean.GoldBean;

public interface GoldCallback {
    void onSuccess(GoldBean res, String token);

    void onFail(String info);
}
