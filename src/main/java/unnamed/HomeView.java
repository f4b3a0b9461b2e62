package unnamed;

import com.garrilix.common.bean.walk.FlowExchangeBean;
import com.garrilix.common.bean.walk.MainHeaderTaskBean;

/** The home page as HomePresenter sees it: what the presenter's requests and the feed's taps lead to. */
public interface HomeView {
    void onOrderCountDown(int second, String orderId);

    /** A header task chip was tapped. */
    void onMainHeaderTask(MainHeaderTaskBean bean);

    void onFail(String errMsg);

    /** The floating red packet was tapped. */
    void onRedPackAnswer();

    /** The home data has loaded for the first time, or the sign-in entry was tapped: the popup chain starts with sign-in. */
    void showSignInPopup();

    void onAdIdReceived(String adId);

    void showSignGoldDialog(String gold, boolean isShowStatus);

    /** The app came back after a while in the background. */
    void openInnerSplash();

    void onChargeGold(int gold);

    void onFlowExchangeSuccess(FlowExchangeBean data);
}
