/*
 * Supplies HomeTaskRowBinder with the icon, a fixed button label and the click action. The item's
 * data is never read.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.garrilix.common.bean.walk.ATMTaskInfo;
import com.garrilix.walk.R;

/** The withdraw row of the home feed: it opens the withdraw page. */
public class AtmTaskItemBinder extends HomeTaskRowBinder<ATMTaskInfo> {

    @Override
    protected int iconRes() {
        return R.drawable.home_icon_atm;
    }

    @Override
    protected String buttonText(ATMTaskInfo item) {
        return "去提现";
    }

    @Override
    protected void onTaskClick(Context context, ATMTaskInfo item) {
        Intent intent = new Intent();
        // The page is named by a string, so a missing class fails only when startActivity runs.
        intent.setClassName(context, "com.garrilix.walk.home.activity.AtmWithDrawActivity");
        context.startActivity(intent);
    }
}
