package unnamed;

import com.garrilix.common.bean.walk.HomeSignTask;
import com.garrilix.common.bean.walk.MainHeaderTaskBean;

/** Taps in the home feed's header row: a task chip, the sign-in entry, an ad's state. */
public interface HomeItemListener {
    void onTaskClick(MainHeaderTaskBean bean);

    void onSignClick(HomeSignTask signTask);

    void onAdStatusChanged(String status);
}
