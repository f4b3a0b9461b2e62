package unnamed;

import com.garrilix.common.bean.walk.FlowExchangeBean;
import com.garrilix.common.bean.walk.MainHeaderTaskBean;

/** What HomeNetChangeView hands on to its owner (HomePresenter): the feed's taps and results. */
public interface HomeViewListener {
    void onFloatingClick();

    /** Load the feed again. */
    void loadData();

    void onGoldReceived(int gold);

    void submitFlow(FlowExchangeBean bean);

    void onTaskClick(MainHeaderTaskBean bean);

    void onSignClick();

    void onAdStatusChanged(String status);

    void showGoldDialog(String gold, boolean isShowStatus);
}
