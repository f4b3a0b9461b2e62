/*
 * Fills the home feed's header row from one HomeMainUserInfo, reading the numbers from
 * item.getData() and the sign state from item.getSignTask(). Sign-in and task-chip taps go to the
 * HomeItemListener given at construction, while the step red packet and its help mark post events
 * on the default EventBus for another part of the app to handle. Every bind sets each click
 * listener again and rebuilds the chip row, so a recycled holder keeps nothing from the item it
 * showed before.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilix.common.bean.walk.EventBattery;
import com.garrilix.common.bean.walk.HelpEvent;
import com.garrilix.common.bean.walk.HomeMainUserDataBean;
import com.garrilix.common.bean.walk.HomeMainUserInfo;
import com.garrilix.common.bean.walk.HomeSignTask;
import com.garrilix.common.bean.walk.MainHeaderTaskBean;
import com.garrilix.common.bean.walk.ShowCountDownDialogEvent;
import com.garrilix.walk.R;
import com.garrilix.walk.home.view.BatteryView;

import me.drakeet.multitype.ItemViewBinder;

import org.greenrobot.eventbus.EventBus;

/**
 * The header row of the home feed: the user's gold, the sign-in entry, the battery card (drawn
 * again from the battery state on every bind), the step red packet (its count-down dialog while it
 * counts down, then the red battery dialog) with its help mark, and the header task chips.
 */
public class HomeUserInfoItemBinder extends ItemViewBinder<HomeMainUserInfo, HomeUserInfoItemBinder.Holder> {
    /**
     * The click lambdas call this without a null check, so it must be set before any sign entry or
     * task chip is tapped.
     */
    private final HomeItemListener listener;

    public HomeUserInfoItemBinder(HomeItemListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up each child view once, when the row is inflated, so that later binds of a recycled
     * holder do no tree searches.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView goldTv;
        final TextView moneyTv;
        final TextView signTv;
        final BatteryView batteryView;
        final TextView stepRedTv;
        final TextView stepRedHelpTv;
        final LinearLayout headerTaskLay;

        Holder(View view) {
            super(view);
            goldTv = view.findViewById(R.id.goldTv);
            moneyTv = view.findViewById(R.id.moneyTv);
            signTv = view.findViewById(R.id.signTv);
            batteryView = view.findViewById(R.id.batteryView);
            stepRedTv = view.findViewById(R.id.stepRedTv);
            stepRedHelpTv = view.findViewById(R.id.stepRedHelpTv);
            headerTaskLay = view.findViewById(R.id.headerTaskLay);
        }
    }

    @NonNull
    @Override
    protected Holder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Passing false lets RecyclerView attach the row itself, while parent still supplies the
        // layout params.
        return new Holder(inflater.inflate(R.layout.item_home_user_info, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull Holder holder, @NonNull HomeMainUserInfo item) {
        // Used without a null check, so every item must carry data.
        HomeMainUserDataBean data = item.getData();
        holder.goldTv.setText(data.getGold() + " 金币");
        holder.moneyTv.setText("≈" + MoneyUtils.formatMoney(data.getMoney()) + "元");
        HomeSignTask signTask = item.getSignTask();
        // The day count is shown only when a sign task exists and is signed. A null task shows the
        // plain label, and that null is still what the tap hands to the listener.
        holder.signTv.setText(signTask != null && signTask.isSigned() ? "已签到" + signTask.getDays() + "天" : "签到");
        holder.signTv.setOnClickListener(v -> listener.onSignClick(signTask));
        holder.batteryView.updateBatteryUI(item.getBatteryStatus());
        // Only a value above 1 counts as still counting down. For example, 90 shows the countdown
        // text for 90, while 1 or 0 shows the packet as claimable.
        holder.stepRedTv.setText(data.getYundongRedTime() > 1
                ? "运动红包 " + HomeTaskRowBinder.countdownText(data.getYundongRedTime()) + " 后可领" : "运动红包可领取");
        // The tap applies the same above-1 rule. 90 posts a ShowCountDownDialogEvent carrying 90
        // and "step_red"; 0 posts an EventBattery for the red position.
        holder.stepRedTv.setOnClickListener(v -> EventBus.getDefault().post(data.getYundongRedTime() > 1
                ? new ShowCountDownDialogEvent(true, data.getYundongRedTime(), "step_red")
                : new EventBattery(false, EventBattery.POSITION_RED, "step_red")));
        holder.stepRedHelpTv.setOnClickListener(v -> EventBus.getDefault().post(new HelpEvent(2)));
        // Chips are cleared before the null check, so an item without tasks leaves the row empty
        // instead of showing the chips of the previous item.
        holder.headerTaskLay.removeAllViews();
        if (item.getTaskBeanList() == null) {
            return;
        }
        for (MainHeaderTaskBean bean : item.getTaskBeanList()) {
            TextView chip = (TextView) LayoutInflater.from(holder.itemView.getContext())
                    .inflate(R.layout.item_home_header_task, holder.headerTaskLay, false);
            // A time is appended only when it is above 1. At 1 or 0 the chip shows just the name.
            chip.setText(bean.getTimes() > 1 ? bean.getName() + " " + DateUtil.formatSeconds(bean.getTimes()) : bean.getName());
            // Each lambda captures its own loop bean, so each chip reports the task it shows.
            chip.setOnClickListener(v -> listener.onTaskClick(bean));
            holder.headerTaskLay.addView(chip);
        }
    }
}
